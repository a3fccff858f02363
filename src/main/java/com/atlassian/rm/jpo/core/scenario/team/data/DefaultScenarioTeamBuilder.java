/*
 * Builds a ScenarioTeam one field at a time. The item key and scenario type are fixed when builder
 * creates the instance. Each setter replaces one field and returns the builder for chaining. build
 * wraps the current fields in a DefaultScenarioTeamDescription inside a DefaultScenarioTeam.
 */
package com.atlassian.rm.jpo.core.scenario.team.data;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;

import java.util.Set;

public final class DefaultScenarioTeamBuilder
{
    private final String itemKey;
    private final ScenarioType scenarioType;
    /**
     * Every field starts as ScenarioField.createUnchanged(), so a field never set reaches the team
     * as unchanged rather than null. For example, builder(key, type).setTitle(t).build() gives a
     * team whose title is t and whose other eight fields are unchanged.
     */
    private ScenarioField<String> title = ScenarioField.createUnchanged();
    private ScenarioField<String> avatar = ScenarioField.createUnchanged();
    private ScenarioField<String> schedulingMode = ScenarioField.createUnchanged();
    private ScenarioField<Double> velocity = ScenarioField.createUnchanged();
    private ScenarioField<Double> weeklyHours = ScenarioField.createUnchanged();
    private ScenarioField<Long> iterationLength = ScenarioField.createUnchanged();
    private ScenarioField<Long> issueSource = ScenarioField.createUnchanged();
    private ScenarioField<Set<Long>> excludedSprints = ScenarioField.createUnchanged();
    private ScenarioField<String> capacityMeasurement = ScenarioField.createUnchanged();

    /**
     * Private, so every builder comes from builder and always has its key and type.
     */
    private DefaultScenarioTeamBuilder(final String itemKey, final ScenarioType scenarioType)
    {
        this.itemKey = itemKey;
        this.scenarioType = scenarioType;
    }

    public static DefaultScenarioTeamBuilder builder(final String itemKey, final ScenarioType scenarioType)
    {
        return new DefaultScenarioTeamBuilder(itemKey, scenarioType);
    }

    /**
     * Setters store the field as given, with no null check; calling a setter twice keeps the last
     * value.
     */
    public DefaultScenarioTeamBuilder setTitle(final ScenarioField<String> title)
    {
        this.title = title;
        return this;
    }

    public DefaultScenarioTeamBuilder setAvatar(final ScenarioField<String> avatar)
    {
        this.avatar = avatar;
        return this;
    }

    public DefaultScenarioTeamBuilder setSchedulingMode(final ScenarioField<String> schedulingMode)
    {
        this.schedulingMode = schedulingMode;
        return this;
    }

    public DefaultScenarioTeamBuilder setVelocity(final ScenarioField<Double> velocity)
    {
        this.velocity = velocity;
        return this;
    }

    public DefaultScenarioTeamBuilder setWeeklyHours(final ScenarioField<Double> weeklyHours)
    {
        this.weeklyHours = weeklyHours;
        return this;
    }

    public DefaultScenarioTeamBuilder setIterationLength(final ScenarioField<Long> iterationLength)
    {
        this.iterationLength = iterationLength;
        return this;
    }

    public DefaultScenarioTeamBuilder setIssueSource(final ScenarioField<Long> issueSource)
    {
        this.issueSource = issueSource;
        return this;
    }

    public DefaultScenarioTeamBuilder setExcludedSprints(final ScenarioField<Set<Long>> excludedSprints)
    {
        this.excludedSprints = excludedSprints;
        return this;
    }

    public DefaultScenarioTeamBuilder setCapacityMeasurement(final ScenarioField<String> capacityMeasurement)
    {
        this.capacityMeasurement = capacityMeasurement;
        return this;
    }

    /**
     * Each call makes a new team from the current fields, so one builder can build several teams,
     * and later setter calls do not affect teams already built.
     */
    public ScenarioTeam build()
    {
        return new DefaultScenarioTeam(itemKey, scenarioType, new DefaultScenarioTeamDescription(title, avatar, schedulingMode, velocity,
                weeklyHours, iterationLength, issueSource, excludedSprints, capacityMeasurement));
    }
}
