package com.atlassian.rm.jpo.core.plan.data;

import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.core.nonworkingdays.data.NonWorkingDateRange;
import com.atlassian.rm.jpo.core.planteam.data.PlanTeam;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Set;

/**
 * A plan together with its issue sources, exclusions, plan teams and non-working days.
 */
public interface DeepPlan extends Plan
{
    ImmutableList<IssueSource> getIssueSources();

    Set<Long> getExcludedVersions();

    Set<Long> getExcludedIssueTypes();

    Set<Long> getExcludedStatuses();

    Set<Long> getExcludedStatusCategories();

    List<PlanTeam> getPlanTeams();

    List<NonWorkingDateRange> getNonWorkingDays();
}
