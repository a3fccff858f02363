/*
 * Keeps only the issue sources whose plan is among the filter's plan ids; when the filter sets no
 * plan ids, every source passes.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation.data;

import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;

import java.util.List;
import java.util.Set;

public final class IssueSourceFilters
{
    private IssueSourceFilters()
    {
    }

    public static List<IssueSource> getFilteredIssueSources(final List<IssueSource> issueSources, final IssueQueryFilter filter)
    {
        final Set<Long> planIds = filter.getPlanIds().orElse(null);
        // When ids are given, a source without a plan id fails, and an empty id set keeps none.
        return issueSources.stream().filter(source -> planIds == null || source.getPlanId().map(planIds::contains).orElse(false)).toList();
    }
}
