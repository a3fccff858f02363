/*
 * A scenario entity whose described fields are a stage's title and color.
 */
package com.atlassian.rm.jpo.core.scenario.stage.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;

public interface ScenarioStage extends ScenarioEntity
{
    ScenarioStageDescription getDescription();
}
