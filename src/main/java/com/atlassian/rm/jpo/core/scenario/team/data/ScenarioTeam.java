/*
 * A team is both a scenario entity and a team description, and declares no members of its own.
 */
package com.atlassian.rm.jpo.core.scenario.team.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;

public interface ScenarioTeam extends ScenarioEntity, ScenarioTeamDescription
{
}
