/*
 * Holds issues by item key together with a flag saying whether a limit left some out.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.issuegeneration;

import com.atlassian.rm.jpo.basics.issue.Issue;

import java.util.Map;

/**
 * Issues by item key, and whether a limit left more out; parents completed later join both.
 */
public class TranslatedLimitedIssueResult
{
    private final Map<String, Issue> issues;
    /**
     * Not final, so later partial results can raise it.
     */
    private boolean hasMore;

    public TranslatedLimitedIssueResult(final Map<String, Issue> issues, final boolean hasMore)
    {
        this.issues = issues;
        this.hasMore = hasMore;
    }

    /**
     * Returns the map as given, so a caller who adds issues changes this result.
     */
    public Map<String, Issue> getIssues()
    {
        return issues;
    }

    public boolean hasMore()
    {
        return hasMore;
    }

    /**
     * ORs the flag in: once any part reports more, it stays true, and false never clears it.
     */
    public void incorporateHasMore(final boolean more)
    {
        hasMore |= more;
    }
}
