/*
 * Adds to a plan's own settings the rows that hang off it: its issue sources, the ids of the
 * versions, issue types, statuses and status categories it leaves out, and its teams. Each
 * exclusion list is an immutable set of ids that its setter replaces as a whole.
 */
package com.atlassian.rm.jpo.core.plan.data;

import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.core.planteam.data.PlanTeam;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;

public interface DeepPlan extends Plan
{
    ImmutableList<IssueSource> getIssueSources();

    void setIssueSources(ImmutableList<IssueSource> issueSources);

    ImmutableSet<Long> getExcludedVersions();

    void setExcludedVersions(ImmutableSet<Long> excludedVersions);

    ImmutableSet<Long> getExcludedIssueTypes();

    void setExcludedIssueTypes(ImmutableSet<Long> excludedIssueTypes);

    ImmutableSet<Long> getExcludedStatuses();

    void setExcludedStatuses(ImmutableSet<Long> excludedStatuses);

    ImmutableSet<Long> getExcludedStatusCategories();

    void setExcludedStatusCategories(ImmutableSet<Long> excludedStatusCategories);

    List<PlanTeam> getPlanTeams();
}
