/*
 * Holds a theme's title and color, each as a ScenarioField.
 */
package com.atlassian.rm.jpo.core.scenario.theme.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;

public record ScenarioThemeDescription(ScenarioField<String> getTitle, ScenarioField<String> getColor)
{
}
