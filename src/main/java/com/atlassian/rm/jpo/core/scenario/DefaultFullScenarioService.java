/*
 * Assembles every scenario of a plan into a DeepScenario that holds all of that scenario's stored
 * changes. One databaseProvider.run block lists the plan's scenarios in id order. For each
 * scenario it loads issues, teams and resources through the persistence classes on that shared
 * connection, and the other kinds through services called with the scenario id only. People come
 * from two sources: the scenario's own persons, and real persons named by resource entries, which
 * are fetched in bulk from the person bridge. The returned set keeps the scenarios' id order.
 */
package com.atlassian.rm.jpo.core.scenario;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.bridges.teams.api.persons.PersonServiceBridge;
import com.atlassian.rm.jpo.core.scenario.ability.ScenarioAbilityService;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityUtil;
import com.atlassian.rm.jpo.core.scenario.data.DeepScenario;
import com.atlassian.rm.jpo.core.scenario.data.DefaultDeepScenario;
import com.atlassian.rm.jpo.core.scenario.data.DefaultScenarioDescription;
import com.atlassian.rm.jpo.core.scenario.issue.ScenarioIssuePersistence;
import com.atlassian.rm.jpo.core.scenario.issuelink.ScenarioIssueLinkService;
import com.atlassian.rm.jpo.core.scenario.person.ScenarioPersonService;
import com.atlassian.rm.jpo.core.scenario.person.data.ScenarioJiraPerson;
import com.atlassian.rm.jpo.core.scenario.person.data.ScenarioPerson;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.ScenarioPlannedCapacityService;
import com.atlassian.rm.jpo.core.scenario.resource.ScenarioResourcePersistence;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResource;
import com.atlassian.rm.jpo.core.scenario.skill.ScenarioSkillService;
import com.atlassian.rm.jpo.core.scenario.stage.ScenarioStageService;
import com.atlassian.rm.jpo.core.scenario.team.ScenarioTeamPersistence;
import com.atlassian.rm.jpo.core.scenario.theme.ScenarioThemeService;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.ScenarioXProjectVersionService;
import com.atlassian.rm.jpo.core.version.VersionService;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The scenarios of a plan with all their changes.
 */
@Component("com.atlassian.rm.jpo.core.scenario.DefaultFullScenarioService")
public class DefaultFullScenarioService
{
    private final DatabaseProvider databaseProvider;
    /**
     * These three persistence classes take the caller's connection. The services below them are
     * called with a scenario id alone.
     */
    private final ScenarioPersistence scenarioPersistence;
    private final ScenarioIssuePersistence issuePersistence;
    private final ScenarioTeamPersistence teamPersistence;
    private final ScenarioResourcePersistence resourcePersistence;
    private final ScenarioPersonService personService;
    /**
     * Used only to turn person ids referenced by resources into ScenarioJiraPerson entries.
     */
    private final PersonServiceBridge personServiceBridge;
    private final VersionService versionService;
    private final ScenarioXProjectVersionService xProjectVersionService;
    private final ScenarioThemeService themeService;
    private final ScenarioStageService stageService;
    private final ScenarioSkillService skillService;
    private final ScenarioAbilityService abilityService;
    private final ScenarioIssueLinkService issueLinkService;
    private final ScenarioPlannedCapacityService plannedCapacityService;

    @Autowired
    public DefaultFullScenarioService(final DatabaseProvider databaseProvider, final ScenarioPersistence scenarioPersistence,
                                      final ScenarioIssuePersistence issuePersistence, final ScenarioTeamPersistence teamPersistence,
                                      final ScenarioResourcePersistence resourcePersistence, final ScenarioPersonService personService,
                                      final PersonServiceBridge personServiceBridge, final VersionService versionService,
                                      final ScenarioXProjectVersionService xProjectVersionService, final ScenarioThemeService themeService,
                                      final ScenarioStageService stageService, final ScenarioSkillService skillService,
                                      final ScenarioAbilityService abilityService, final ScenarioIssueLinkService issueLinkService,
                                      final ScenarioPlannedCapacityService plannedCapacityService)
    {
        this.databaseProvider = databaseProvider;
        this.scenarioPersistence = scenarioPersistence;
        this.issuePersistence = issuePersistence;
        this.teamPersistence = teamPersistence;
        this.resourcePersistence = resourcePersistence;
        this.personService = personService;
        this.personServiceBridge = personServiceBridge;
        this.versionService = versionService;
        this.xProjectVersionService = xProjectVersionService;
        this.themeService = themeService;
        this.stageService = stageService;
        this.skillService = skillService;
        this.abilityService = abilityService;
        this.issueLinkService = issueLinkService;
        this.plannedCapacityService = plannedCapacityService;
    }

    public Set<DeepScenario> getAllForPlan(final long planId) throws Exception
    {
        return databaseProvider.run(connection -> {
            // LinkedHashSet keeps the ascending id order that getScenarios returns. A plan with no
            // scenarios yields an empty set.
            final Set<DeepScenario> scenarios = new LinkedHashSet<>();
            for (final DefaultScenarioDescription scenario : scenarioPersistence.getScenarios(connection, planId))
            {
                final long id = scenario.getScenarioId();
                // Resources are loaded before persons because they decide which real persons must
                // be fetched below.
                final List<ScenarioResource> resources = resourcePersistence.getAll(connection, id);
                // Copied into an ArrayList because Jira persons are appended below, and the copy
                // keeps the list that personService returned unchanged.
                final List<ScenarioPerson> persons = new ArrayList<>(personService.getAll(id));
                // A resource without a person key contributes nothing. Only keys that pass
                // ScenarioEntityUtil.isRealId reach Long.valueOf, so parsing is tried only on
                // accepted keys. Collecting into a set means a person named by several resources
                // is fetched once: keys "12", "12" and none give {12} if "12" passes the check.
                final Set<Long> committedPersons = resources.stream().flatMap(resource -> resource.getPersonItemKey().stream())
                        .filter(ScenarioEntityUtil::isRealId).map(Long::valueOf).collect(Collectors.toSet());
                // One bulk call covers all committed persons. Each person returned is wrapped and
                // appended after the scenario's own persons, and an id the bridge returns nothing
                // for adds no entry.
                personServiceBridge.getPersons(committedPersons).values().forEach(person -> persons.add(new ScenarioJiraPerson(person)));
                // Every remaining part is loaded per scenario, so the call count grows with the
                // number of scenarios. Issues, teams and the resources loaded above use the outer
                // connection.
                scenarios.add(DefaultDeepScenario.create(scenario, issuePersistence.getAll(connection, id), teamPersistence.getAll(connection, id),
                        resources, persons, versionService.getScenarioVersions(id), xProjectVersionService.getAll(id), themeService.getAll(id),
                        stageService.getAll(id), skillService.getAll(id), abilityService.getAll(id), issueLinkService.getLinks(id),
                        plannedCapacityService.getAll(id)));
            }
            return scenarios;
        });
    }
}
