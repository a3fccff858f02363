/*
 * Fluent builder for an immutable planned capacity description. Each setter stores one value and
 * returns the builder, and build copies the current values into a private record.
 */
package com.atlassian.rm.jpo.core.scenario.plannedcapacity.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;

public final class DefaultScenarioPlannedCapacityDescriptionBuilder
{
    private String teamKey;
    private String schedulingMode;
    private String iterationId;
    /**
     * Capacity starts unchanged, so a builder that never calls setCapacity yields an unchanged
     * field rather than null. The string fields start as null, which the service's writer treats
     * as nothing to set.
     */
    private ScenarioField<Double> capacity = ScenarioField.createUnchanged();
    private String planningUnit;

    public static DefaultScenarioPlannedCapacityDescriptionBuilder builder()
    {
        return new DefaultScenarioPlannedCapacityDescriptionBuilder();
    }

    public DefaultScenarioPlannedCapacityDescriptionBuilder setTeamKey(final String teamKey)
    {
        this.teamKey = teamKey;
        return this;
    }

    public DefaultScenarioPlannedCapacityDescriptionBuilder setSchedulingMode(final String schedulingMode)
    {
        this.schedulingMode = schedulingMode;
        return this;
    }

    public DefaultScenarioPlannedCapacityDescriptionBuilder setIterationId(final String iterationId)
    {
        this.iterationId = iterationId;
        return this;
    }

    public DefaultScenarioPlannedCapacityDescriptionBuilder setCapacity(final ScenarioField<Double> capacity)
    {
        this.capacity = capacity;
        return this;
    }

    public DefaultScenarioPlannedCapacityDescriptionBuilder setPlanningUnit(final String planningUnit)
    {
        this.planningUnit = planningUnit;
        return this;
    }

    /**
     * Each call creates a new record from the values held at that moment. Later setter calls don't
     * alter descriptions that were already built, so the builder can be reused.
     */
    public ScenarioPlannedCapacityDescription build()
    {
        return new Description(teamKey, schedulingMode, iterationId, capacity, planningUnit);
    }

    /**
     * The component names match the interface getters, so the generated accessors implement
     * ScenarioPlannedCapacityDescription without any extra code.
     */
    private record Description(String getTeamKey, String getSchedulingMode, String getIterationId, ScenarioField<Double> getCapacity,
                               String getPlanningUnit) implements ScenarioPlannedCapacityDescription
    {
    }
}
