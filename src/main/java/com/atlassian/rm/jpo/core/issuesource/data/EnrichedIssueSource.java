/*
 * Pairs a source with the title IssueSourceEnricher found for it. The title is empty when the
 * value does not parse, the project or filter is gone, the type has no title, or the project is
 * hidden.
 */
package com.atlassian.rm.jpo.core.issuesource.data;

import com.atlassian.rm.jpo.basics.issuesource.IssueSource;

import java.util.Optional;

/**
 * An issue source with the title of the project or filter it names, if the user may see it.
 */
public final class EnrichedIssueSource
{
    private final IssueSource issueSource;
    private final Optional<String> title;

    public EnrichedIssueSource(final IssueSource issueSource, final Optional<String> title)
    {
        this.issueSource = issueSource;
        this.title = title;
    }

    public IssueSource getIssueSource()
    {
        return issueSource;
    }

    public Optional<String> getTitle()
    {
        return title;
    }
}
