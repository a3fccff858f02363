/*
 * Planned capacity entity: a scenario entity that also carries the capacity description's values.
 */
package com.atlassian.rm.jpo.core.scenario.plannedcapacity.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;

public interface ScenarioPlannedCapacity extends ScenarioEntity, ScenarioPlannedCapacityDescription
{
}
