/*
 * Builds an optional Lucene query that matches issues whose excluded-for-plans field holds the
 * given plan id. When no plan id is given, it returns an empty Optional instead of a query. The
 * term query is wrapped in a query builder obtained from the index service.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.PlanExclusionQueryFactory")
public class PlanExclusionQueryFactory
{
    private final EnvironmentIndexService indexService;
    private final IssueFieldNaming issueFieldNaming;

    @Autowired
    PlanExclusionQueryFactory(
            final EnvironmentIndexService indexService,
            final IssueFieldNaming issueFieldNaming
    )
    {
        this.indexService = indexService;
        this.issueFieldNaming = issueFieldNaming;
    }

    /**
     * Returns empty when planId is absent, so callers have no exclusion to apply outside a plan.
     */
    Optional<Query> getExclusionQuery(
            final Optional<Long> planId
    )
    {
        if (!planId.isPresent())
        {
            return Optional.empty();
        }

        Query.Builder exclusionQuery = indexService.getQueryBuilder();

        // The plan id is matched as its decimal string, so plan 42 becomes the term "42".
        Query singlePlanExclusion = indexService.getQueryFactory().createTermQuery(
                issueFieldNaming.get().getExcludedForPlansFieldName(),
                String.valueOf(planId.get())
        );

        // The term query is the builder's only optional clause.
        exclusionQuery.addOptionalSubQuery(singlePlanExclusion);

        return Optional.of(exclusionQuery.build());
    }
}
