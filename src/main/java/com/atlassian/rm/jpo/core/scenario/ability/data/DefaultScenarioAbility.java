/*
 * Immutable record for one ability change; its components are named like getters so that the
 * generated accessors implement ScenarioAbility.
 */
package com.atlassian.rm.jpo.core.scenario.ability.data;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;

import java.util.Optional;

public record DefaultScenarioAbility(String getItemKey, ScenarioType getScenarioType, Optional<String> getSkillItemKey,
                                     Optional<String> getPersonItemKey) implements ScenarioAbility
{
}
