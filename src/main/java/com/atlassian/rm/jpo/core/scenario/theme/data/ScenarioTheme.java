package com.atlassian.rm.jpo.core.scenario.theme.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;

/**
 * A scenario's change of a theme of the plan.
 */
public interface ScenarioTheme extends ScenarioEntity
{
    ScenarioThemeDescription getDescription();
}
