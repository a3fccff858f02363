/*
 * Value holder passed from getQueryValue to translate in the exclusion translators. It carries the
 * plan id and the UI filter's excluded status, status category and issue type ids.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation.data.translators;

import java.util.Optional;
import java.util.Set;

class ExclusionsFilterConfiguration
{
    /**
     * When present, the translators read exclusions for this plan from persistence and ignore the
     * three sets below.
     */
    private final Optional<Long> planId;
    /**
     * An absent set and a present empty set both lead to no exclusion in the translators.
     */
    private final Optional<Set<Long>> excludedStatuses;
    private final Optional<Set<Long>> excludedStatusCategories;
    private final Optional<Set<Long>> excludedIssueTypes;

    public ExclusionsFilterConfiguration(Optional<Long> planId, Optional<Set<Long>> excludedStatuses,
            Optional<Set<Long>> excludedStatusCategories, Optional<Set<Long>> excludedIssueTypes)
    {
        this.planId = planId;
        this.excludedStatuses = excludedStatuses;
        this.excludedStatusCategories = excludedStatusCategories;
        this.excludedIssueTypes = excludedIssueTypes;
    }

    public Optional<Long> getPlanId()
    {
        return planId;
    }

    public Optional<Set<Long>> getExcludedStatuses()
    {
        return excludedStatuses;
    }

    public Optional<Set<Long>> getExcludedStatusCategories()
    {
        return excludedStatusCategories;
    }

    public Optional<Set<Long>> getExcludedIssueTypes()
    {
        return excludedIssueTypes;
    }
}
