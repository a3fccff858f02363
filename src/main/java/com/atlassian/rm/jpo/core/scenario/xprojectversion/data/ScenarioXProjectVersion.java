package com.atlassian.rm.jpo.core.scenario.xprojectversion.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;

/**
 * A scenario's change of a cross-project version of the plan.
 */
public interface ScenarioXProjectVersion extends ScenarioEntity
{
    ScenarioXProjectVersionDescription getValues();
}
