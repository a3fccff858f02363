/*
 * Holds the nine fields of a team as final ScenarioField references and returns them through the
 * ScenarioTeamDescription getters. Two constructors exist: the short one fills the last two fields
 * with unchanged values, and the full one does all the assignments.
 */
package com.atlassian.rm.jpo.core.scenario.team.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;

import java.util.Set;

public class DefaultScenarioTeamDescription implements ScenarioTeamDescription
{
    private final ScenarioField<String> title;
    private final ScenarioField<String> avatar;
    private final ScenarioField<String> schedulingMode;
    private final ScenarioField<Double> velocity;
    private final ScenarioField<Double> weeklyHours;
    private final ScenarioField<Long> iterationLength;
    private final ScenarioField<Long> issueSource;
    /**
     * The Set<Long> inside this field is kept as passed; this class neither copies nor checks it.
     */
    private final ScenarioField<Set<Long>> excludedSprints;
    private final ScenarioField<String> capacityMeasurement;

    /**
     * Short form for callers that know only the first seven fields. excludedSprints and
     * capacityMeasurement become ScenarioField.createUnchanged(), so they read as unchanged, never
     * null.
     */
    public DefaultScenarioTeamDescription(final ScenarioField<String> title, final ScenarioField<String> avatar,
                                          final ScenarioField<String> schedulingMode, final ScenarioField<Double> velocity,
                                          final ScenarioField<Double> weeklyHours, final ScenarioField<Long> iterationLength,
                                          final ScenarioField<Long> issueSource)
    {
        // Delegates to the full constructor so that all assignments happen in one place.
        this(title, avatar, schedulingMode, velocity, weeklyHours, iterationLength, issueSource, ScenarioField.createUnchanged(),
                ScenarioField.createUnchanged());
    }

    public DefaultScenarioTeamDescription(final ScenarioField<String> title, final ScenarioField<String> avatar,
                                          final ScenarioField<String> schedulingMode, final ScenarioField<Double> velocity,
                                          final ScenarioField<Double> weeklyHours, final ScenarioField<Long> iterationLength,
                                          final ScenarioField<Long> issueSource, final ScenarioField<Set<Long>> excludedSprints,
                                          final ScenarioField<String> capacityMeasurement)
    {
        // The order of assignment has no effect. Each argument is stored without a null check, so
        // a null passed here is what the matching getter returns.
        this.excludedSprints = excludedSprints;
        this.capacityMeasurement = capacityMeasurement;
        this.title = title;
        this.avatar = avatar;
        this.schedulingMode = schedulingMode;
        this.velocity = velocity;
        this.weeklyHours = weeklyHours;
        this.iterationLength = iterationLength;
        this.issueSource = issueSource;
    }

    /**
     * Getters return the stored objects themselves, so callers share them with this description.
     */
    @Override
    public ScenarioField<String> getTitle()
    {
        return title;
    }

    @Override
    public ScenarioField<String> getAvatar()
    {
        return avatar;
    }

    @Override
    public ScenarioField<String> getSchedulingMode()
    {
        return schedulingMode;
    }

    @Override
    public ScenarioField<Double> getVelocity()
    {
        return velocity;
    }

    @Override
    public ScenarioField<Double> getWeeklyHours()
    {
        return weeklyHours;
    }

    @Override
    public ScenarioField<Long> getIterationLength()
    {
        return iterationLength;
    }

    @Override
    public ScenarioField<Long> getIssueSource()
    {
        return issueSource;
    }

    @Override
    public ScenarioField<Set<Long>> getExcludedSprints()
    {
        return excludedSprints;
    }

    @Override
    public ScenarioField<String> getCapacityMeasurement()
    {
        return capacityMeasurement;
    }
}
