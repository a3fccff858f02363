/*
 * A scenario entity whose described field is a skill's title.
 */
package com.atlassian.rm.jpo.core.scenario.skill.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;

public interface ScenarioSkill extends ScenarioEntity
{
    ScenarioSkillDescription getDescription();
}
