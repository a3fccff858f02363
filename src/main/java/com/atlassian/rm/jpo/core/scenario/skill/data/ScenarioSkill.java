package com.atlassian.rm.jpo.core.scenario.skill.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;

/**
 * A scenario's change of a skill of the plan's people.
 */
public interface ScenarioSkill extends ScenarioEntity
{
    ScenarioSkillDescription getDescription();
}
