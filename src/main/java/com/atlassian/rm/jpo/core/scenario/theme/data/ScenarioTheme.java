/*
 * A scenario entity whose theme fields are grouped in one description.
 */
package com.atlassian.rm.jpo.core.scenario.theme.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;

public interface ScenarioTheme extends ScenarioEntity
{
    ScenarioThemeDescription getDescription();
}
