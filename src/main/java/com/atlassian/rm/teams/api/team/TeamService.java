/*
 * Team operations: list all ids, fetch teams without or with their members, create, update by id
 * and delete; every method may throw any Exception.
 */
package com.atlassian.rm.teams.api.team;

import com.atlassian.rm.teams.api.person.FullPersonDescription;
import com.atlassian.rm.teams.api.resource.FullResourceDescription;

import java.util.Map;
import java.util.Set;

public interface TeamService
{
    Set<Long> getTeamIds() throws Exception;

    /**
     * The teams of the ids that exist, by id.
     */
    Map<Long, Team> getTeams(Set<Long> ids) throws Exception;

    /**
     * Like getTeams, but each team also carries its resources with full resource and person
     * descriptions.
     */
    Map<Long, DeepTeam<String, FullResourceDescription, FullPersonDescription<String>>> getDeepTeams(Set<Long> ids) throws Exception;

    long createTeam(TeamDescription description) throws Exception;

    void updateTeam(long id, TeamDescription description) throws Exception;

    /**
     * Deletes the team with its members.
     */
    boolean deleteTeam(long id) throws Exception;
}
