/*
 * The record's component names match the ScenarioTheme getters, so the generated accessors
 * implement the interface directly.
 */
package com.atlassian.rm.jpo.core.scenario.theme.data;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;

public record DefaultScenarioTheme(String getItemKey, ScenarioType getScenarioType, ScenarioThemeDescription getDescription) implements ScenarioTheme
{
}
