/*
 * A scenario's person change: its item key, scenario type and title field.
 */
package com.atlassian.rm.jpo.core.scenario.person.data;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;

public record DefaultScenarioPerson(String getItemKey, ScenarioType getScenarioType, ScenarioField<String> getTitle) implements ScenarioPerson
{
}
