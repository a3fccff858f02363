/*
 * Implements TeamService by handing each call straight to FullTeamPersistence, with no checks,
 * caching or state of its own. Shallow reads, deep reads, inserts, updates and deletes each map to
 * one persistence method. Any exception comes from the persistence layer unchanged.
 */
package com.atlassian.rm.teams.core.team;

import com.atlassian.rm.teams.api.person.FullPersonDescription;
import com.atlassian.rm.teams.api.resource.FullResourceDescription;
import com.atlassian.rm.teams.api.team.DeepTeam;
import com.atlassian.rm.teams.api.team.Team;
import com.atlassian.rm.teams.api.team.TeamDescription;
import com.atlassian.rm.teams.api.team.TeamService;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.teams.core.team.DefaultTeamService")
public class DefaultTeamService implements TeamService
{
    private final FullTeamPersistence teamPersistence;

    @Autowired
    public DefaultTeamService(final FullTeamPersistence teamPersistence)
    {
        this.teamPersistence = teamPersistence;
    }

    @Override
    public Set<Long> getTeamIds() throws Exception
    {
        // Loads every team with its full member data and keeps only the keys, so the cost grows
        // with members as well as with teams.
        return teamPersistence.getDeepTeams(DeepTeamFilter.all()).keySet();
    }

    @Override
    public Map<Long, Team> getTeams(final Set<Long> ids) throws Exception
    {
        return teamPersistence.getTeams(ids);
    }

    @Override
    public Map<Long, DeepTeam<String, FullResourceDescription, FullPersonDescription<String>>> getDeepTeams(final Set<Long> ids)
            throws Exception
    {
        // An empty id set becomes byIds of an empty set; QueryDslTeamPersistence.getDeepTeams
        // answers that with an empty map and runs no SQL.
        return teamPersistence.getDeepTeams(DeepTeamFilter.byIds(ids));
    }

    @Override
    public long createTeam(final TeamDescription description) throws Exception
    {
        return teamPersistence.insert(description);
    }

    @Override
    public void updateTeam(final long id, final TeamDescription description) throws Exception
    {
        // QueryDslTeamPersistence.update throws TeamManagementEntityNotAvailableException when no
        // row has this id, so a missing team is not silently ignored.
        teamPersistence.update(id, description);
    }

    @Override
    public boolean deleteTeam(final long id) throws Exception
    {
        return teamPersistence.delete(id);
    }
}
