/*
 * Loads teams from TeamService and turns them into DeepTeam objects whose members carry fully
 * loaded persons. All persons for all teams come from one PersonServiceBridge.getPersons call. It
 * also passes through listing team ids and creating teams.
 */
package com.atlassian.rm.jpo.bridges.teams.api.teams;

import com.atlassian.rm.jpo.bridges.teams.api.persons.Person;
import com.atlassian.rm.jpo.bridges.teams.api.persons.PersonServiceBridge;
import com.atlassian.rm.jpo.bridges.teams.impl00.resources.availability.AvailabilityConverter;
import com.atlassian.rm.teams.api.resource.FullResourceDescription;
import com.atlassian.rm.teams.api.team.TeamService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.bridges.teams.api.teams.TeamServiceBridge")
public class TeamServiceBridge
{
    private final TeamService teamService;
    private final PersonServiceBridge personService;

    @Autowired
    public TeamServiceBridge(final TeamService teamService, final PersonServiceBridge personService)
    {
        this.teamService = teamService;
        this.personService = personService;
    }

    public Set<Long> getTeamIds() throws Exception
    {
        return teamService.getTeamIds();
    }

    public Map<Long, DeepTeam> getDeepTeams(final Set<Long> ids) throws Exception
    {
        // Only the values are used; the result's keys come from each team's getId().
        final var teams = teamService.getDeepTeams(ids).values();
        // Person ids are gathered across all teams into a set, so a person who is in several teams
        // is looked up once.
        final Map<Long, Person> persons = personService.getPersons(teams.stream().flatMap(team -> team.getResources().stream())
                .map(member -> member.getPersonId()).collect(Collectors.toSet()));
        final Map<Long, DeepTeam> deepTeams = new LinkedHashMap<>();
        for (final var team : teams)
        {
            final List<DeepResource> resources = new ArrayList<>();
            for (final var member : team.getResources())
            {
                final FullResourceDescription description = member.getDescription();
                // A member whose person id getPersons didn't return gets null from persons.get.
                // Its availabilities are converted from API entities here, and that conversion can
                // throw DataValidationException.
                resources.add(new DefaultDeepResource(member.getId(), persons.get(member.getPersonId()), description.getWeeklyHours(),
                        description.getJoinDate(), description.getLeaveDate(), AvailabilityConverter.convertFromApiEntity(description.getAvailabilities())));
            }
            // The LinkedHashMap keeps the order of the service's result, and members keep their
            // order within each team.
            deepTeams.put(team.getId(), new DefaultDeepTeam(team.getId(), team.getTitle(), team.getAvatarUrl(), team.isShareable(), resources));
        }
        return deepTeams;
    }

    public long createTeam(final CreateTeamRequest request) throws Exception
    {
        return teamService.createTeam(request);
    }
}
