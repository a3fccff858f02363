/*
 * Combines team members committed in the environment with the member changes a scenario stores for
 * itself. Both public methods load the scenario's changes for the given item keys in one
 * databaseProvider.run call. Each indexes those changes by item key through byItemKey and then
 * walks the members in the given order. getTeamItemKeys works out which teams a set of members
 * belongs to. getMergedResources builds one team's member list as the scenario sees it.
 */
package com.atlassian.rm.jpo.core.resource;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioItemKeyHandler;
import com.atlassian.rm.jpo.core.scenario.resource.ScenarioResourcePersistence;
import com.atlassian.rm.jpo.core.scenario.resource.availability.data.ScenarioResourceAvailability;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResource;
import com.atlassian.rm.jpo.core.team.data.MergedResource;
import com.atlassian.rm.jpo.env.resources.EnvironmentResourceService;
import com.atlassian.rm.jpo.env.resources.Resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Team members as a scenario sees them.
 */
@Component("com.atlassian.rm.jpo.core.resource.ResourceService")
public class ResourceService
{
    private final DatabaseProvider databaseProvider;
    private final ScenarioResourcePersistence resourcePersistence;
    private final EnvironmentResourceService environmentResourceService;

    @Autowired
    public ResourceService(final DatabaseProvider databaseProvider, final ScenarioResourcePersistence resourcePersistence,
                           final EnvironmentResourceService environmentResourceService)
    {
        this.databaseProvider = databaseProvider;
        this.resourcePersistence = resourcePersistence;
        this.environmentResourceService = environmentResourceService;
    }

    /**
     * The keys of the teams the members belong to.
     */
    public Collection<String> getTeamItemKeys(final Scenario scenario, final Set<String> resourceItemKeys) throws Exception
    {
        return databaseProvider.run(connection -> {
            // A LinkedHashSet keeps first-seen order and drops duplicates, so two members of the
            // same team add that team once.
            final Set<String> teamItemKeys = new LinkedHashSet<>();
            final Set<Long> committedIds = new HashSet<>();
            // byItemKey fails with IllegalStateException if two loaded changes share an item key.
            final Map<String, ScenarioResource> changes = byItemKey(resourcePersistence.getScenarioEntities(connection, scenario.getScenarioId(),
                    resourceItemKeys));
            for (final String itemKey : resourceItemKeys)
            {
                // A change that sets a team key decides the team, and the member is then not
                // looked up in the environment. If there is no change, or the change has no team
                // key, the member falls through to the committed lookup. Keys that
                // ScenarioItemKeyHandler marks as scenario keys are skipped instead, so they add
                // nothing.
                final Optional<String> teamItemKey = Optional.ofNullable(changes.get(itemKey)).flatMap(ScenarioResource::getTeamItemKey);
                if (teamItemKey.isPresent())
                {
                    teamItemKeys.add(teamItemKey.get());
                }
                else if (!ScenarioItemKeyHandler.isScenarioItemKey(itemKey))
                {
                    // A committed key is the member id in decimal, so "42" becomes 42. A key that
                    // is neither a scenario key nor numeric throws NumberFormatException.
                    committedIds.add(Long.parseLong(itemKey));
                }
            }
            // Teams of committed members are added after those from changes, each as the decimal
            // string of its team id. Only the members returned by the environment service add a
            // team.
            environmentResourceService.getResources(committedIds).values().forEach(member -> teamItemKeys.add(String.valueOf(member.getTeamId())));
            return teamItemKeys;
        });
    }

    /**
     * The committed members with the scenario's changes, leaving out the deleted ones, then the members the scenario
     * added to the team.
     */
    public List<MergedResource> getMergedResources(final Scenario scenario, final String teamItemKey, final List<Resource> committedMembers)
            throws Exception
    {
        return databaseProvider.run(connection -> {
            // A committed member's item key is its id in decimal, which is how its change is
            // matched below.
            final Map<String, ScenarioResource> changes = byItemKey(resourcePersistence.getScenarioEntities(connection, scenario.getScenarioId(),
                    committedMembers.stream().map(member -> String.valueOf(member.getId())).collect(Collectors.toList())));
            final List<MergedResource> merged = new ArrayList<>();
            for (final Resource member : committedMembers)
            {
                final ScenarioResource change = changes.get(String.valueOf(member.getId()));
                // An unchanged member keeps its committed values and gets no scenario type.
                if (change == null)
                {
                    merged.add(new MergedResource(String.valueOf(member.getId()), teamItemKey, String.valueOf(member.getPersonId()),
                            member.getWeeklyHours(), member.getJoinDate(), member.getLeaveDate(), toScenarioAvailabilities(member),
                            Optional.empty()));
                }
                else if (change.getScenarioType() != ScenarioType.DELETED)
                {
                    // Members whose change has type DELETED never reach this branch, so they are
                    // left out. Every other change keeps the change's item key and type, and each
                    // field is the change's value merged with the committed one. Availabilities
                    // become an empty list when the merge yields none.
                    merged.add(new MergedResource(change.getItemKey(), teamItemKey, String.valueOf(member.getPersonId()),
                            change.getWeeklyHours().mergeWith(member.getWeeklyHours()), change.getJoinDate().mergeWith(member.getJoinDate()),
                            change.getLeaveDate().mergeWith(member.getLeaveDate()),
                            change.getAvailabilities().mergeWith(Optional.of(toScenarioAvailabilities(member))).orElse(List.of()),
                            Optional.of(change.getScenarioType())));
                }
            }
            // Members the scenario added come after all committed members, in the order
            // getAddedToTeam returns them. Their fields come only from the change, since there is
            // no committed value to merge, and the person key is null when the change has none.
            for (final ScenarioResource added : resourcePersistence.getAddedToTeam(connection, scenario.getScenarioId(), teamItemKey))
            {
                merged.add(new MergedResource(added.getItemKey(), teamItemKey, added.getPersonItemKey().orElse(null), added.getWeeklyHours().getValue(),
                        added.getJoinDate().getValue(), added.getLeaveDate().getValue(), added.getAvailabilities().getValue().orElse(List.of()),
                        Optional.of(ScenarioType.ADDED)));
            }
            return merged;
        });
    }

    private static List<ScenarioResourceAvailability> toScenarioAvailabilities(final Resource member)
    {
        // Copies each committed availability into scenario form, keeping its title, weekly hours
        // and dates, so it can be merged with changed availabilities of that type.
        return member.getAvailabilities().stream().map(availability -> new ScenarioResourceAvailability(availability.getTitle(),
                availability.getWeeklyHours(), availability.getStartDate(), availability.getEndDate())).collect(Collectors.toList());
    }

    private static Map<String, ScenarioResource> byItemKey(final List<ScenarioResource> changes)
    {
        // Collectors.toMap with no merge function: an empty list gives an empty map, and a
        // repeated item key throws IllegalStateException.
        return changes.stream().collect(Collectors.toMap(ScenarioResource::getItemKey, Function.identity()));
    }
}
