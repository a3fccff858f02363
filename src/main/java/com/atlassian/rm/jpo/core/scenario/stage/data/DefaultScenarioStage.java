/*
 * Immutable stage entity whose record components are named after the ScenarioStage getters they
 * implement.
 */
package com.atlassian.rm.jpo.core.scenario.stage.data;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;

public record DefaultScenarioStage(String getItemKey, ScenarioType getScenarioType, ScenarioStageDescription getDescription) implements ScenarioStage
{
}
