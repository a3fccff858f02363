/*
 * Exposes an issue's id, its summary and its project's id as getters.
 */
package com.atlassian.rm.jpo.env.issues;

public interface SimpleIssueAttributes
{
    long getId();

    String getSummary();

    long getProjectId();
}
