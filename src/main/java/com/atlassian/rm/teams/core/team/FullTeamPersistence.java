/*
 * Storage contract behind DefaultTeamService. Reads come back as maps keyed by team id, either
 * shallow by id set or deep by DeepTeamFilter. Inserts return the new team's generated id, and
 * deletes report success as a boolean.
 */
package com.atlassian.rm.teams.core.team;

import com.atlassian.rm.teams.api.person.FullPersonDescription;
import com.atlassian.rm.teams.api.resource.FullResourceDescription;
import com.atlassian.rm.teams.api.team.DeepTeam;
import com.atlassian.rm.teams.api.team.Team;
import com.atlassian.rm.teams.api.team.TeamDescription;
import com.atlassian.rm.teams.core.team.data.TeamDetails;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface FullTeamPersistence
{
    Map<Long, Team> getTeams(Set<Long> ids) throws Exception;

    /**
     * Each value holds the team together with its members and their person and resource
     * descriptions.
     */
    Map<Long, DeepTeam<String, FullResourceDescription, FullPersonDescription<String>>> getDeepTeams(DeepTeamFilter filter) throws Exception;

    long insert(TeamDescription description) throws Exception;

    void update(long id, TeamDescription description) throws Exception;

    /**
     * QueryDslTeamPersistence returns TeamDeletePersistence's result here.
     */
    boolean delete(long id) throws Exception;

    /**
     * The person's memberships in shareable teams.
     */
    List<TeamDetails> getTeamDetails(long personId) throws Exception;
}
