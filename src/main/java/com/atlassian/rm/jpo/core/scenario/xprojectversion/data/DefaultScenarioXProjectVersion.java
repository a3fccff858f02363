/*
 * Record built by ScenarioXProjectVersionService's reader lambda from each row: key, scenario
 * type, values.
 */
package com.atlassian.rm.jpo.core.scenario.xprojectversion.data;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;

public record DefaultScenarioXProjectVersion(String getItemKey, ScenarioType getScenarioType, ScenarioXProjectVersionDescription getValues)
        implements ScenarioXProjectVersion
{
}
