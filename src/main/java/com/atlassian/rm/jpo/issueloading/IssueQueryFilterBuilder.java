/*
 * Builds an IssueQueryFilter that narrows only by item keys, text and issue type ids, leaving plan
 * ids and every other criterion empty. Obtain a builder through builder(), chain the setters, then
 * call build.
 */
package com.atlassian.rm.jpo.issueloading;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public final class IssueQueryFilterBuilder
{
    private Optional<Set<String>> itemKeys = Optional.empty();
    private Optional<String> textFilter = Optional.empty();
    private Optional<List<Long>> issueTypeIds = Optional.empty();

    private IssueQueryFilterBuilder()
    {
    }

    public static IssueQueryFilterBuilder builder()
    {
        return new IssueQueryFilterBuilder();
    }

    /**
     * Stores the argument as given, so passing null makes the built filter return null rather than
     * empty.
     */
    public IssueQueryFilterBuilder setItemKeys(final Optional<Set<String>> itemKeys)
    {
        this.itemKeys = itemKeys;
        return this;
    }

    public IssueQueryFilterBuilder setTextFilter(final Optional<String> textFilter)
    {
        this.textFilter = textFilter;
        return this;
    }

    public IssueQueryFilterBuilder setIssueTypeIds(final Optional<List<Long>> issueTypeIds)
    {
        this.issueTypeIds = issueTypeIds;
        return this;
    }

    public IssueQueryFilter build()
    {
        // Copies the current fields into locals so the returned filter keeps these values even if
        // the builder's setters are called again. Each build gives an independent snapshot, though
        // the Set and List inside are shared.
        final Optional<Set<String>> itemKeys = this.itemKeys;
        final Optional<String> textFilter = this.textFilter;
        final Optional<List<Long>> issueTypeIds = this.issueTypeIds;
        return new IssueQueryFilter()
        {
            @Override
            public Optional<Set<Long>> getPlanIds()
            {
                return Optional.empty();
            }

            @Override
            public Optional<Set<String>> getItemKeys()
            {
                return itemKeys;
            }

            @Override
            public Optional<String> getTextFilter()
            {
                return textFilter;
            }

            @Override
            public Optional<List<Long>> getIssueTypeIds()
            {
                return issueTypeIds;
            }
        };
    }
}
