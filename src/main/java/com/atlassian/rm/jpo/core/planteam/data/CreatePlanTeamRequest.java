/*
 * Validated input for one team of a plan that is being created, obtainable only through the static
 * createRequest methods. Both public overloads call one private factory, which rejects a request
 * that has neither a team id nor a title. Every instance therefore either names an existing team
 * or has a title to create one with. The first overload leaves excluded sprints empty; the second
 * takes a SchedulingMode and stores its name, so the mode is held as text in both cases.
 */
package com.atlassian.rm.jpo.core.planteam.data;

import com.atlassian.rm.common.basics.validation.DataValidationException;

import java.util.Optional;
import java.util.Set;

/**
 * A team to add to a new plan: an existing team by id, or a new one by title. The issue source is named by the
 * reference the plan request gives it.
 */
public final class CreatePlanTeamRequest
{
    private final Optional<Long> teamId;
    private final Optional<String> title;
    private final Optional<String> avatarUrl;
    private final Optional<String> schedulingMode;
    private final Optional<Double> velocity;
    private final Optional<Double> weeklyHours;
    private final Optional<Long> iterationLength;
    private final Optional<Long> issueSourceReference;
    /**
     * The Optional is kept around the set, so excluded sprints that were not given stay distinct
     * from sprints given as an empty set.
     */
    private final Optional<Set<Long>> excludedSprints;

    /**
     * Private, so the id-or-title check in createRequest always runs before an instance exists.
     */
    private CreatePlanTeamRequest(final Optional<Long> teamId, final Optional<String> title, final Optional<String> avatarUrl,
                                  final Optional<String> schedulingMode, final Optional<Double> velocity,
                                  final Optional<Double> weeklyHours, final Optional<Long> iterationLength,
                                  final Optional<Long> issueSourceReference, final Optional<Set<Long>> excludedSprints)
    {
        this.excludedSprints = excludedSprints;
        this.teamId = teamId;
        this.title = title;
        this.avatarUrl = avatarUrl;
        this.schedulingMode = schedulingMode;
        this.velocity = velocity;
        this.weeklyHours = weeklyHours;
        this.iterationLength = iterationLength;
        this.issueSourceReference = issueSourceReference;
    }

    public static CreatePlanTeamRequest createRequest(final Optional<Long> teamId, final Optional<String> title,
                                                      final Optional<String> avatarUrl, final Optional<String> schedulingMode,
                                                      final Optional<Double> velocity, final Optional<Double> weeklyHours,
                                                      final Optional<Long> iterationLength, final Optional<Long> issueSourceReference)
            throws DataValidationException
    {
        // This overload has no excluded sprints parameter; it passes them as empty and passes the
        // mode string on without checking it.
        return createRequest(teamId, title, avatarUrl, schedulingMode, velocity, weeklyHours, iterationLength, issueSourceReference,
                Optional.empty());
    }

    public static CreatePlanTeamRequest createRequest(final Optional<Long> teamId, final Optional<String> title,
                                                      final Optional<String> avatarUrl, final SchedulingMode schedulingMode,
                                                      final Optional<Double> velocity, final Optional<Double> weeklyHours,
                                                      final Optional<Long> iterationLength, final Optional<Long> issueSourceReference,
                                                      final Optional<Set<Long>> excludedSprints)
            throws DataValidationException
    {
        // The enum is stored by its name(), so a null schedulingMode throws NullPointerException
        // here before any validation.
        return createRequest(teamId, title, avatarUrl, Optional.of(schedulingMode.name()), velocity, weeklyHours, iterationLength,
                issueSourceReference, excludedSprints);
    }

    private static CreatePlanTeamRequest createRequest(final Optional<Long> teamId, final Optional<String> title,
                                                       final Optional<String> avatarUrl, final Optional<String> schedulingMode,
                                                       final Optional<Double> velocity, final Optional<Double> weeklyHours,
                                                       final Optional<Long> iterationLength, final Optional<Long> issueSourceReference,
                                                       final Optional<Set<Long>> excludedSprints)
            throws DataValidationException
    {
        // Either value on its own is enough, and both together are accepted too: team id 7 with
        // title "Core" passes, while two empty Optionals throw DataValidationException.
        if (teamId.isEmpty() && title.isEmpty())
        {
            throw new DataValidationException("A plan team needs a team id or a title");
        }
        return new CreatePlanTeamRequest(teamId, title, avatarUrl, schedulingMode, velocity, weeklyHours, iterationLength,
                issueSourceReference, excludedSprints);
    }

    public Optional<Long> getTeamId()
    {
        return teamId;
    }

    public Optional<String> getTitle()
    {
        return title;
    }

    public Optional<String> getAvatarUrl()
    {
        return avatarUrl;
    }

    public Optional<String> getSchedulingMode()
    {
        return schedulingMode;
    }

    public Optional<Double> getVelocity()
    {
        return velocity;
    }

    public Optional<Double> getWeeklyHours()
    {
        return weeklyHours;
    }

    public Optional<Long> getIterationLength()
    {
        return iterationLength;
    }

    public Optional<Long> getIssueSourceReference()
    {
        return issueSourceReference;
    }

    public Optional<Set<Long>> getExcludedSprints()
    {
        return excludedSprints;
    }
}
