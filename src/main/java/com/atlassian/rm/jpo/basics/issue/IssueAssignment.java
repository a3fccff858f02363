package com.atlassian.rm.jpo.basics.issue;

/**
 * Where and when the scheduling placed (part of) an issue.
 */
public interface IssueAssignment
{
}
