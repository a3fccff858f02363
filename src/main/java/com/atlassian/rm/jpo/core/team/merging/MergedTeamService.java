/*
 * Loads a plan's teams as one scenario sees them and attaches each team's merged members and their
 * persons. For a batch of item keys it reads the scenario's team changes and the committed teams
 * once each, then walks the keys in request order. Deleted teams are dropped, added teams are
 * built from the change alone, and committed teams are kept only when the plan has settings for
 * them or the scenario changed them. Each kept team is merged field by field, scenario change over
 * committed value, before deep() looks up members and persons.
 */
package com.atlassian.rm.jpo.core.team.merging;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.person.PersonService;
import com.atlassian.rm.jpo.core.person.data.MergedPerson;
import com.atlassian.rm.jpo.core.planteam.PlanTeamPersistence;
import com.atlassian.rm.jpo.core.planteam.data.PlanTeam;
import com.atlassian.rm.jpo.core.resource.ResourceService;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioItemKeyHandler;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.atlassian.rm.jpo.core.scenario.team.ScenarioTeamPersistence;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeam;
import com.atlassian.rm.jpo.core.team.data.DeepMergedPlanTeam;
import com.atlassian.rm.jpo.core.team.data.DeepMergedResource;
import com.atlassian.rm.jpo.core.team.data.MergedPlanTeam;
import com.atlassian.rm.jpo.core.team.data.MergedResource;
import com.atlassian.rm.jpo.core.team.data.TeamsForItemKeysGetRequest;
import com.atlassian.rm.jpo.env.resources.Resource;
import com.atlassian.rm.jpo.env.teams.DeepTeam;
import com.atlassian.rm.jpo.env.teams.EnvironmentTeamService;
import com.atlassian.rm.jpo.env.teams.Team;

import java.util.ArrayList;
import java.util.Collection;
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
 * The teams of a plan as a scenario sees them: the plan's teams with the scenario's changes, shared teams the
 * scenario brings into the plan, and the teams the scenario added.
 */
@Component("com.atlassian.rm.jpo.core.team.merging.MergedTeamService")
public class MergedTeamService
{
    private final DatabaseProvider databaseProvider;
    /**
     * The scenario's changes of teams, read by item key.
     */
    private final ScenarioTeamPersistence teamPersistence;
    /**
     * The plan's own settings for a team, read per team id.
     */
    private final PlanTeamPersistence planTeamPersistence;
    /**
     * Committed teams together with their committed members.
     */
    private final EnvironmentTeamService environmentTeamService;
    private final ResourceService resourceService;
    private final PersonService personService;

    @Autowired
    public MergedTeamService(final DatabaseProvider databaseProvider, final ScenarioTeamPersistence teamPersistence,
                             final PlanTeamPersistence planTeamPersistence, final EnvironmentTeamService environmentTeamService,
                             final ResourceService resourceService, final PersonService personService)
    {
        this.databaseProvider = databaseProvider;
        this.teamPersistence = teamPersistence;
        this.planTeamPersistence = planTeamPersistence;
        this.environmentTeamService = environmentTeamService;
        this.resourceService = resourceService;
        this.personService = personService;
    }

    /**
     * The merged teams of the keys, leaving out deleted teams and teams not in the plan.
     */
    public Collection<DeepMergedPlanTeam> getMergedPlanTeamsByItemKeys(final TeamsForItemKeysGetRequest request) throws Exception
    {
        final Scenario scenario = request.getScenario();
        // A LinkedHashSet removes repeated keys but keeps request order, which becomes the order
        // of the result.
        final Set<String> itemKeys = new LinkedHashSet<>(request.getItemKeys());
        return databaseProvider.run(connection -> {
            // Changes are indexed by item key; a key missing from the map has no change in this
            // scenario.
            final Map<String, ScenarioTeam> changes = teamPersistence.getScenarioEntities(connection, scenario.getScenarioId(), itemKeys)
                    .stream().collect(Collectors.toMap(ScenarioTeam::getItemKey, Function.identity()));
            // Scenario item keys are left out because they do not parse as committed team ids; the
            // rest are parsed and fetched in one call, keyed by id.
            final Map<Long, DeepTeam> committed = environmentTeamService.getDeepTeams(itemKeys.stream()
                    .filter(itemKey -> !ScenarioItemKeyHandler.isScenarioItemKey(itemKey)).map(Long::parseLong).collect(Collectors.toSet()));
            final List<DeepMergedPlanTeam> teams = new ArrayList<>();
            for (final String itemKey : itemKeys)
            {
                final Optional<ScenarioTeam> change = Optional.ofNullable(changes.get(itemKey));
                // A DELETED change hides the team even when it is committed.
                if (change.map(ScenarioTeam::getScenarioType).orElse(null) == ScenarioType.DELETED)
                {
                    continue;
                }
                // An ADDED team exists only in the scenario, with no committed team, no plan
                // settings and no committed members, so every merged field comes from its change.
                if (change.map(ScenarioTeam::getScenarioType).orElse(null) == ScenarioType.ADDED)
                {
                    teams.add(deep(scenario, merge(itemKey, change, Optional.empty(), Optional.empty()), List.of()));
                    continue;
                }
                // Scenario keys that are not ADDED, and ids the team service did not return, leave
                // nothing to merge and are skipped; key "42" with no change and team 42 found goes
                // on to the settings lookup.
                final DeepTeam team = ScenarioItemKeyHandler.isScenarioItemKey(itemKey) ? null : committed.get(Long.parseLong(itemKey));
                if (team == null)
                {
                    continue;
                }
                // Read per team on the same connection as the change query.
                final Optional<PlanTeam> planTeam = planTeamPersistence.getPlanTeam(scenario.getPlanId(), team.getId(), connection);
                // A committed team without plan settings still appears when the scenario has a
                // change of it, such as an UPDATED row; with neither it is left out.
                if (planTeam.isPresent() || change.isPresent())
                {
                    // Being a DeepTeam, the committed team hands its members to deep() as the base
                    // for member merging.
                    teams.add(deep(scenario, merge(itemKey, change, Optional.of(team), planTeam), team.getResources()));
                }
            }
            return teams;
        });
    }

    private DeepMergedPlanTeam deep(final Scenario scenario, final MergedPlanTeam team,
                                    final List<Resource> committedMembers) throws Exception
    {
        // ResourceService merges the committed members with the scenario's member changes for this
        // team key; this list drives both the person lookup and the output.
        final List<MergedResource> members = resourceService.getMergedResources(scenario, team.getItemKey(), committedMembers);
        // Persons are fetched once for the set of person keys, so two members sharing a person
        // cost one lookup.
        final Map<String, MergedPerson> persons = personService.getMergedPersons(scenario,
                members.stream().map(MergedResource::getPersonItemKey).collect(Collectors.toSet()));
        // Members keep the order of the list from ResourceService.
        return new DeepMergedPlanTeam(team, members.stream().map(member -> new DeepMergedResource(member, persons.get(member.getPersonItemKey())))
                .collect(Collectors.toList()));
    }

    private static MergedPlanTeam merge(final String itemKey, final Optional<ScenarioTeam> change,
                                        final Optional<Team> team, final Optional<PlanTeam> planTeam)
    {
        // Title and avatar merge with the committed team, the other settings with the plan's
        // settings; shareable takes no scenario value and is false when there is no committed
        // team.
        return new MergedPlanTeam(itemKey,
                merge(change, ScenarioTeam::getTitle, team.map(Team::getTitle)),
                merge(change, ScenarioTeam::getAvatar, team.flatMap(Team::getAvatarUrl)),
                team.map(Team::isShareable).orElse(false),
                merge(change, ScenarioTeam::getSchedulingMode, planTeam.map(settings -> settings.getSchedulingMode().name())),
                merge(change, ScenarioTeam::getVelocity, planTeam.flatMap(PlanTeam::getVelocity)),
                merge(change, ScenarioTeam::getWeeklyHours, planTeam.flatMap(PlanTeam::getWeeklyHours)),
                merge(change, ScenarioTeam::getIterationLength, planTeam.flatMap(PlanTeam::getIterationLength)),
                merge(change, ScenarioTeam::getIssueSource, planTeam.flatMap(PlanTeam::getIssueSource)),
                change.map(ScenarioTeam::getScenarioType));
    }

    private static <T> Optional<T> merge(final Optional<ScenarioTeam> change,
                                         final Function<ScenarioTeam, ScenarioField<T>> field,
                                         final Optional<T> committed)
    {
        // Without a change the committed value comes back untouched, e.g. a plan velocity of
        // Optional.of(20.0); with one, the changed field's mergeWith decides how it combines with
        // the committed value.
        return change.map(field).map(changedField -> changedField.mergeWith(committed)).orElse(committed);
    }
}
