package com.atlassian.rm.jpo.core.scenario.person.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;

/**
 * A person of a scenario: a scenario's change of a person, or a person of the teams the scenario uses.
 */
public interface ScenarioPerson extends ScenarioEntity, ScenarioPersonDescription
{
}
