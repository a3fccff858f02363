/*
 * Spring component that adapts the team service to the environment's Team and DeepTeam types.
 * Reads copy each returned team into a Team or DeepTeam, converting memberships with
 * DefaultEnvironmentResourceService.toResource. updateTeam first reads the current team through
 * getTeams, then merges the requested fields over it and writes the whole description back, so
 * every update makes a read before the write.
 */
package com.atlassian.rm.jpo.env.teams;

import com.atlassian.rm.jpo.env.EnvironmentEntityNotFoundException;
import com.atlassian.rm.jpo.env.resources.DefaultEnvironmentResourceService;
import com.atlassian.rm.teams.api.team.TeamService;
import com.atlassian.rm.teams.api.team.data.DefaultTeamDescription;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.env.teams.DefaultEnvironmentTeamService")
public class DefaultEnvironmentTeamService implements EnvironmentTeamService
{
    private final TeamService teamService;

    @Autowired
    public DefaultEnvironmentTeamService(final TeamService teamService)
    {
        this.teamService = teamService;
    }

    @Override
    public Map<Long, Team> getTeams(final Set<Long> ids) throws Exception
    {
        // LinkedHashMap keeps the order in which the team service returns entries; ids the service
        // does not return are simply absent from the map.
        final Map<Long, Team> teams = new LinkedHashMap<>();
        teamService.getTeams(ids).forEach((id, team) -> teams.put(id, new Team(id, team.getTitle(), team.getAvatarUrl(), team.isShareable())));
        return teams;
    }

    @Override
    public Map<Long, DeepTeam> getDeepTeams(final Set<Long> ids) throws Exception
    {
        final Map<Long, DeepTeam> teams = new LinkedHashMap<>();
        teamService.getDeepTeams(ids).forEach((id, team) -> teams.put(id, new DeepTeam(id, team.getTitle(), team.getAvatarUrl(),
                team.isShareable(), team.getResources().stream().map(DefaultEnvironmentResourceService::toResource).collect(Collectors.toList()))));
        return teams;
    }

    @Override
    public long createTeam(final String title, final Optional<String> avatarUrl, final boolean shareable) throws Exception
    {
        return teamService.createTeam(new DefaultTeamDescription(title, avatarUrl, shareable));
    }

    @Override
    public Team updateTeam(final long id, final Optional<String> title, final Optional<Optional<String>> avatarUrl) throws Exception
    {
        final Team before = getTeams(Set.of(id)).get(id);
        if (before == null)
        {
            throw new EnvironmentEntityNotFoundException("Team " + id + " not found.");
        }
        // Example: a team titled "B" with an avatar, updated with title Optional.of("A") and
        // avatarUrl Optional.empty(), gets title "A" and keeps its avatar. An avatarUrl of
        // Optional.of(Optional.empty()) would clear the avatar instead. Shareable is always
        // carried over unchanged.
        teamService.updateTeam(id, new DefaultTeamDescription(title.orElse(before.getTitle()), avatarUrl.orElse(before.getAvatarUrl()),
                before.isShareable()));
        return before;
    }

    @Override
    public boolean deleteTeam(final long id) throws Exception
    {
        return teamService.deleteTeam(id);
    }
}
