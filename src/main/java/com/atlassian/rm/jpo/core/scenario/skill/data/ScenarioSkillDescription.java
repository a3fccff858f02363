/*
 * Holds a skill's title together with whether the scenario changed it.
 */
package com.atlassian.rm.jpo.core.scenario.skill.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;

public record ScenarioSkillDescription(ScenarioField<String> getTitle)
{
}
