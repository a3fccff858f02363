/*
 * Builds a compact JSON view of a plan: its id, its title, and each issue source with its id,
 * type, value and resolved title. create copies the enriched sources, in iteration order, into a
 * list that belongs to the view.
 */
package com.atlassian.rm.jpo.rest.service.plan;

import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceType;
import com.atlassian.rm.jpo.core.issuesource.data.EnrichedIssueSource;
import com.atlassian.rm.jpo.core.plan.data.DeepPlan;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class GsonBasicPlan
{
    @Expose
    private final long id;

    @Expose
    private final String title;

    /**
     * Filled only by create; it starts empty, so a plan without issue sources yields an empty
     * list.
     */
    @Expose
    private final List<GsonBasicIssueSource> issueSources = new ArrayList<>();

    private GsonBasicPlan(final long id, final String title)
    {
        this.id = id;
        this.title = title;
    }

    public static GsonBasicPlan create(final DeepPlan plan, final Iterable<EnrichedIssueSource> issueSources)
    {
        // A plan without a title gets null here.
        final GsonBasicPlan basicPlan = new GsonBasicPlan(plan.getId(), plan.getTitle().orElse(null));
        for (final EnrichedIssueSource enriched : issueSources)
        {
            // An issue source without a resolved title gets null as its title.
            basicPlan.issueSources.add(new GsonBasicIssueSource(enriched.getIssueSource(), enriched.getTitle().orElse(null)));
        }
        return basicPlan;
    }

    /**
     * Private nested type that is serialized only as part of a plan.
     */
    private static class GsonBasicIssueSource
    {
        @Expose
        private final long id;

        @Expose
        private final IssueSourceType type;

        @Expose
        private final String value;

        @Expose
        private final String title;

        GsonBasicIssueSource(final IssueSource issueSource, final String title)
        {
            this.id = issueSource.getId();
            this.type = issueSource.getType();
            this.value = issueSource.getValue();
            this.title = title;
        }
    }
}
