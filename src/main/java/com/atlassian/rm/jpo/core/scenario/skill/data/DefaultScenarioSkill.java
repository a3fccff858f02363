/*
 * Immutable skill entity whose record components are named after the ScenarioSkill getters they
 * implement.
 */
package com.atlassian.rm.jpo.core.scenario.skill.data;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;

public record DefaultScenarioSkill(String getItemKey, ScenarioType getScenarioType, ScenarioSkillDescription getDescription) implements ScenarioSkill
{
}
