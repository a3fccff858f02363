package com.atlassian.rm.jpo.core.scenario.stage.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;

/**
 * A scenario's change of a stage of the plan.
 */
public interface ScenarioStage extends ScenarioEntity
{
    ScenarioStageDescription getDescription();
}
