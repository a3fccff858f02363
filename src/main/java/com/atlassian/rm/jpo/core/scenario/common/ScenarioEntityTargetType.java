/*
 * Names the entity kinds that ScenarioChangeCount groups changes by.
 */
package com.atlassian.rm.jpo.core.scenario.common;

import org.apache.commons.lang3.StringUtils;

public enum ScenarioEntityTargetType
{
    Issue, IssueLink, Team, Resource, Person, Skill, Stage, Theme, Ability, Version, XProjectVersion, PlannedCapacity;

    /**
     * The type of a scenario entity class, which is named after it: ScenarioTeam -> Team.
     */
    public static ScenarioEntityTargetType fromClass(final Class<?> entityType)
    {
        // A name that matches no constant exactly makes valueOf throw IllegalArgumentException.
        return valueOf(StringUtils.removeStart(entityType.getSimpleName(), "Scenario"));
    }
}
