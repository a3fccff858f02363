package com.atlassian.rm.jpo.env.issues;

/**
 * The id, summary and project of a host issue.
 */
public interface SimpleIssueAttributes
{
    long getId();

    String getSummary();

    long getProjectId();
}
