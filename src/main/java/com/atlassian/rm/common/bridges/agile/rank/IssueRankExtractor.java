/*
 * Wraps an optional rank field, chosen once by IssueRankExtractorFactory, and reads each issue's
 * rank through it as text. With no field, every call returns empty, and the issue is never read.
 */
package com.atlassian.rm.common.bridges.agile.rank;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Optional;

/**
 * Reads issues' ranks from the agile boards' rank field.
 */
public class IssueRankExtractor
{
    private final Optional<CustomField> rankField;

    IssueRankExtractor(final Optional<CustomField> rankField)
    {
        this.rankField = rankField;
    }

    /**
     * Empty when the host has no rank field or the issue no rank.
     */
    public Optional<String> extract(final Issue issue)
    {
        // A null field value maps to empty; any other value is turned into text by String.valueOf.
        return rankField.map(issue::getCustomFieldValue).map(String::valueOf);
    }
}
