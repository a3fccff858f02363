/*
 * Holds a plan's settings, passed on to the superclass from a given Plan, together with its child
 * rows, each copied into an immutable Guava collection when the object is built. Instances come
 * only from create, which forwards to the private constructor, and a null input becomes an empty
 * collection. The source and id collections can later be replaced through the setters. The team
 * and non-working day lists stay fixed for the object's life.
 */
package com.atlassian.rm.jpo.core.plan.data;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.core.nonworkingdays.data.NonWorkingDateRange;
import com.atlassian.rm.jpo.core.planteam.data.PlanTeam;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;

public final class DefaultDeepPlan extends DefaultPlan implements DeepPlan
{
    private ImmutableList<IssueSource> issueSources;
    private ImmutableSet<Long> excludedVersions;
    private ImmutableSet<Long> excludedIssueTypes;
    private ImmutableSet<Long> excludedStatuses;
    private ImmutableSet<Long> excludedStatusCategories;
    /**
     * Final and never reassigned; getPlanTeams hands out this immutable copy, so callers cannot
     * add or remove teams through it.
     */
    private final List<PlanTeam> planTeams;
    private final List<NonWorkingDateRange> nonWorkingDays;

    private DefaultDeepPlan(final Plan plan, final List<IssueSource> issueSources, final List<Long> excludedVersions,
                            final List<Long> excludedIssueTypes, final List<Long> excludedStatuses,
                            final List<Long> excludedStatusCategories, final List<PlanTeam> planTeams,
                            final List<NonWorkingDateRange> nonWorkingDays) throws DataValidationException
    {
        // A plan without rows of a kind may be handed null for them, which stands for none.
        super(plan);
        // copyOf keeps this object apart from later changes to the caller's list; Guava's copyOf
        // throws NullPointerException if the list holds a null element.
        this.issueSources = issueSources == null ? ImmutableList.of() : ImmutableList.copyOf(issueSources);
        // Copying into a set drops duplicates and keeps first-seen order, so excluded versions [5,
        // 5, 7] become {5, 7}.
        this.excludedVersions = excludedVersions == null ? ImmutableSet.of() : ImmutableSet.copyOf(excludedVersions);
        this.excludedIssueTypes = excludedIssueTypes == null ? ImmutableSet.of() : ImmutableSet.copyOf(excludedIssueTypes);
        this.excludedStatuses = excludedStatuses == null ? ImmutableSet.of() : ImmutableSet.copyOf(excludedStatuses);
        this.excludedStatusCategories = excludedStatusCategories == null ? ImmutableSet.of() : ImmutableSet.copyOf(excludedStatusCategories);
        this.planTeams = planTeams == null ? ImmutableList.of() : ImmutableList.copyOf(planTeams);
        this.nonWorkingDays = nonWorkingDays == null ? ImmutableList.of() : ImmutableList.copyOf(nonWorkingDays);
    }

    /**
     * The only way to build one, and it adds no checks of its own; since the copying steps throw
     * no checked exception, a DataValidationException can only come from super(plan).
     */
    public static DefaultDeepPlan create(final Plan plan, final List<IssueSource> issueSources, final List<Long> excludedVersions,
                                         final List<Long> excludedIssueTypes, final List<Long> excludedStatuses,
                                         final List<Long> excludedStatusCategories, final List<PlanTeam> planTeams,
                                         final List<NonWorkingDateRange> nonWorkingDays) throws DataValidationException
    {
        return new DefaultDeepPlan(plan, issueSources, excludedVersions, excludedIssueTypes, excludedStatuses,
                excludedStatusCategories, planTeams, nonWorkingDays);
    }

    @Override
    public ImmutableList<IssueSource> getIssueSources()
    {
        return issueSources;
    }

    @Override
    public void setIssueSources(final ImmutableList<IssueSource> issueSources)
    {
        // Setters store the given collection as it is, with no copy and none of the constructor's
        // null-to-empty handling, and replace the whole list or set.
        this.issueSources = issueSources;
    }

    @Override
    public ImmutableSet<Long> getExcludedVersions()
    {
        return excludedVersions;
    }

    @Override
    public void setExcludedVersions(final ImmutableSet<Long> excludedVersions)
    {
        this.excludedVersions = excludedVersions;
    }

    @Override
    public ImmutableSet<Long> getExcludedIssueTypes()
    {
        return excludedIssueTypes;
    }

    @Override
    public void setExcludedIssueTypes(final ImmutableSet<Long> excludedIssueTypes)
    {
        this.excludedIssueTypes = excludedIssueTypes;
    }

    @Override
    public ImmutableSet<Long> getExcludedStatuses()
    {
        return excludedStatuses;
    }

    @Override
    public void setExcludedStatuses(final ImmutableSet<Long> excludedStatuses)
    {
        this.excludedStatuses = excludedStatuses;
    }

    @Override
    public ImmutableSet<Long> getExcludedStatusCategories()
    {
        return excludedStatusCategories;
    }

    @Override
    public void setExcludedStatusCategories(final ImmutableSet<Long> excludedStatusCategories)
    {
        this.excludedStatusCategories = excludedStatusCategories;
    }

    @Override
    public List<PlanTeam> getPlanTeams()
    {
        // Returns the list copied in the constructor, which is empty when null was passed.
        return planTeams;
    }
}
