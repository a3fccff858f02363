package com.atlassian.rm.jpo.bridges.teams.api.teams;

import com.atlassian.rm.common.env.user.EnvironmentUserService;
import com.atlassian.rm.common.env.user.User;
import com.atlassian.rm.jpo.bridges.teams.api.ability.Ability;
import com.atlassian.rm.jpo.bridges.teams.api.ability.AbilityServiceBridge;
import com.atlassian.rm.jpo.bridges.teams.api.persons.DefaultJiraUser;
import com.atlassian.rm.jpo.bridges.teams.api.persons.DefaultPerson;
import com.atlassian.rm.jpo.bridges.teams.api.persons.JiraUser;
import com.atlassian.rm.jpo.bridges.teams.api.persons.absences.PersonAbsence;
import com.atlassian.rm.jpo.bridges.teams.impl00.resources.availability.AvailabilityConverter;
import com.atlassian.rm.teams.api.person.FullPersonDescription;
import com.atlassian.rm.teams.api.resource.FullResourceDescription;
import com.atlassian.rm.teams.api.team.TeamService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The teams store as the plug-in's bridge shows it: members with their persons, each person with the host user,
 * absences and abilities.
 */
@Component("com.atlassian.rm.jpo.bridges.teams.api.teams.TeamServiceBridge")
public class TeamServiceBridge
{
    private final TeamService teamService;
    private final EnvironmentUserService userService;
    private final AbilityServiceBridge abilityService;

    @Autowired
    public TeamServiceBridge(final TeamService teamService, final EnvironmentUserService userService, final AbilityServiceBridge abilityService)
    {
        this.teamService = teamService;
        this.userService = userService;
        this.abilityService = abilityService;
    }

    public Set<Long> getTeamIds() throws Exception
    {
        return teamService.getTeamIds();
    }

    public Map<Long, DeepTeam> getDeepTeams(final Set<Long> ids) throws Exception
    {
        final var teams = teamService.getDeepTeams(ids).values();
        final List<com.atlassian.rm.teams.api.resource.DeepResource<String, FullResourceDescription, FullPersonDescription<String>>> members =
                teams.stream().flatMap(team -> team.getResources().stream()).toList();
        final Map<String, User> users = userService.getUsers(members.stream()
                .flatMap(member -> member.getPerson().getDescription().getJiraUser().stream()).collect(Collectors.toSet()));
        final Map<Long, List<Ability>> abilities = abilityService.getAbilities(members.stream().map(member -> member.getPerson().getId())
                .collect(Collectors.toSet()));
        final Map<Long, DeepTeam> deepTeams = new LinkedHashMap<>();
        for (final var team : teams)
        {
            final List<DeepResource> resources = new ArrayList<>();
            for (final var member : team.getResources())
            {
                final FullPersonDescription<String> person = member.getPerson().getDescription();
                final Optional<User> user = person.getJiraUser().map(users::get);
                final Optional<JiraUser> jiraUser = user.isPresent() ? Optional.of(DefaultJiraUser.create(user.get())) : Optional.empty();
                final FullResourceDescription description = member.getDescription();
                resources.add(new DefaultDeepResource(member.getId(), new DefaultPerson(member.getPersonId(), person.getTitle(),
                        person.getAvatarUrl(), jiraUser, person.getAbsences().stream().map(PersonAbsence::new).collect(Collectors.toList()),
                        abilities.getOrDefault(member.getPersonId(), List.of()), Optional.empty(), Optional.empty()),
                        description.getWeeklyHours(), description.getJoinDate(), description.getLeaveDate(),
                        AvailabilityConverter.convertFromApiEntity(description.getAvailabilities())));
            }
            deepTeams.put(team.getId(), new DefaultDeepTeam(team.getId(), team.getTitle(), team.getAvatarUrl(), team.isShareable(), resources));
        }
        return deepTeams;
    }

    public long createTeam(final CreateTeamRequest request) throws Exception
    {
        return teamService.createTeam(request);
    }
}
