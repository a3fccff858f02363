/*
 * Holds a stage's title and color, each with its changed state.
 */
package com.atlassian.rm.jpo.core.scenario.stage.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;

public record ScenarioStageDescription(ScenarioField<String> getTitle, ScenarioField<String> getColor)
{
}
