/*
 * Adds two optional key accessors to ScenarioEntity; QScenarioAbility stores both keys as columns.
 */
package com.atlassian.rm.jpo.core.scenario.ability.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;

import java.util.Optional;

/**
 * A scenario's change of a person's ability in a skill, both by item key.
 */
public interface ScenarioAbility extends ScenarioEntity
{
    Optional<String> getSkillItemKey();

    Optional<String> getPersonItemKey();
}
