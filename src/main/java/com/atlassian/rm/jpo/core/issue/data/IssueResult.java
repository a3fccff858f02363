/*
 * Pairs a list of issues with a hasMore flag; because of the component name, the list accessor is
 * getIssues().
 */
package com.atlassian.rm.jpo.core.issue.data;

import com.atlassian.rm.jpo.basics.issue.Issue;

import java.util.List;

public record IssueResult(List<Issue> getIssues, boolean hasMore)
{
}
