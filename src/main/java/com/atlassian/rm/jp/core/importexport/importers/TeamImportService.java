/*
 * Recreates exported teams together with their members. For each team, it creates the team,
 * records the old-to-new team id, and then creates a resource for each member, creating the
 * member's person first when needed. The service bridges are fetched from their proxies on each
 * importData call and kept in instance fields that the private helpers read, so the helpers depend
 * on importData having filled them; if any fetch fails, nothing is imported. A person id map that
 * is local to one call is shared across all teams, so a person who appears in several teams is
 * created once and then reused. Failures for a team, a resource or an ability are logged and
 * audited, and the import carries on with the next item.
 */
package com.atlassian.rm.jp.core.importexport.importers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.TeamExportData;
import com.atlassian.rm.jp.core.importexport.data.transformed.DummyJiraUser;
import com.atlassian.rm.jpo.bridges.teams.api.ability.Ability;
import com.atlassian.rm.jpo.bridges.teams.api.ability.AbilityServiceBridge;
import com.atlassian.rm.jpo.bridges.teams.api.ability.AbilityServiceBridgeProxy;
import com.atlassian.rm.jpo.bridges.teams.api.persons.JiraUser;
import com.atlassian.rm.jpo.bridges.teams.api.persons.Person;
import com.atlassian.rm.jpo.bridges.teams.api.persons.PersonDescription;
import com.atlassian.rm.jpo.bridges.teams.api.persons.PersonDescriptionBuilder;
import com.atlassian.rm.jpo.bridges.teams.api.persons.PersonServiceBridge;
import com.atlassian.rm.jpo.bridges.teams.api.persons.PersonServiceBridgeProxy;
import com.atlassian.rm.jpo.bridges.teams.api.resources.CreateResourceRequest;
import com.atlassian.rm.jpo.bridges.teams.api.resources.CreateResourceRequestBuilder;
import com.atlassian.rm.jpo.bridges.teams.api.resources.ResourceServiceBridge;
import com.atlassian.rm.jpo.bridges.teams.api.resources.ResourceServiceBridgeProxy;
import com.atlassian.rm.jpo.bridges.teams.api.teams.CreateTeamRequest;
import com.atlassian.rm.jpo.bridges.teams.api.teams.CreateTeamRequestBuilder;
import com.atlassian.rm.jpo.bridges.teams.api.teams.DeepResource;
import com.atlassian.rm.jpo.bridges.teams.api.teams.DeepTeam;
import com.atlassian.rm.jpo.bridges.teams.api.teams.Team;
import com.atlassian.rm.jpo.bridges.teams.api.teams.TeamServiceBridge;
import com.atlassian.rm.jpo.bridges.teams.api.teams.TeamServiceBridgeProxy;
import com.atlassian.rm.jpo.bridges.teams.impl00.resources.availability.AvailabilityConverter;
import com.atlassian.rm.teams.api.person.GeneralPersonDescription;
import com.atlassian.rm.teams.api.person.data.DefaultPersonDescriptionBuilder;
import com.atlassian.rm.teams.api.resource.CreatePersonAndResourceRequest;
import com.atlassian.rm.teams.api.resource.FullResourceDescription;
import com.atlassian.rm.teams.api.resource.Resource;
import com.atlassian.rm.teams.api.resource.ResourceService;
import com.atlassian.rm.teams.api.resource.availability.ResourceAvailability;
import com.atlassian.rm.teams.api.resource.data.DefaultFullResourceDescriptionBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Responsible for importing team related data from an export.
 */
@Component("com.atlassian.rm.jp.core.importexport.importers.TeamImportService")
public class TeamImportService
{
    private static final Logger log = LoggerFactory.getLogger(TeamImportService.class);

    private final ImportExportAuditHelper auditHelper;
    private final TeamServiceBridgeProxy teamServiceBridgeProxy;
    private final ResourceServiceBridgeProxy resourceServiceBridgeProxy;
    private final PersonServiceBridgeProxy personServiceBridgeProxy;
    private final AbilityServiceBridgeProxy abilityServiceBridgeProxy;
    /**
     * These fields are filled in by importData from the proxies on each call and stay null until
     * then.
     */
    private TeamServiceBridge teamServiceBridge;
    private ResourceServiceBridge resourceServiceBridge;
    private PersonServiceBridge personServiceBridge;
    private AbilityServiceBridge abilityServiceBridge;
    private ResourceService resourceService;

    @Autowired
    public TeamImportService(final ImportExportAuditHelper auditHelper, final TeamServiceBridgeProxy teamServiceBridgeProxy,
                             final ResourceServiceBridgeProxy resourceServiceBridgeProxy, final PersonServiceBridgeProxy personServiceBridgeProxy,
                             final AbilityServiceBridgeProxy abilityServiceBridgeProxy)
    {
        this.auditHelper = auditHelper;
        this.teamServiceBridgeProxy = teamServiceBridgeProxy;
        this.resourceServiceBridgeProxy = resourceServiceBridgeProxy;
        this.personServiceBridgeProxy = personServiceBridgeProxy;
        this.abilityServiceBridgeProxy = abilityServiceBridgeProxy;
    }

    /**
     * Imports Team data provided in the teamExportData object.
     *
     * @param teamExportData the data to import teams from
     * @param teamIdMapping a map to populate with mappings for the imported team ids
     * @param resourceIdMapping a map to populate with mappings for the imported resource ids
     */
    public void importData(final TeamExportData teamExportData,
                           final Map<Long, Long> teamIdMapping, final Map<Long, Long> resourceIdMapping)
    {
        // A null export or null team list returns before any bridge is fetched, leaving both
        // caller maps unchanged.
        if(teamExportData == null || teamExportData.teams() == null)
        {
            return;
        }

        try
        {
            // Load service bridges
            teamServiceBridge = teamServiceBridgeProxy.get();
            resourceServiceBridge = resourceServiceBridgeProxy.get();
            personServiceBridge = personServiceBridgeProxy.get();
            abilityServiceBridge = abilityServiceBridgeProxy.get();
            // ResourceService is taken from the resource bridge and is used only for the combined
            // person-and-resource creation of persons with a real Jira user.
            resourceService = resourceServiceBridge.getResourceService();
        }
        catch (Exception e)
        {
            // A bridge that cannot be obtained ends the whole import after logging; unlike the
            // per-item failures, no audit event is written.
            log.error("Error while importing teams data.", e);
            return;
        }

        // Keyed by exported person id and shared by every team in this call, so a person on
        // several teams maps to one new person.
        Map<Long, Long> personIdMapping = new HashMap<>();

        for(DeepTeam team : teamExportData.teams())
        {
            try
            {
                // The team id is mapped before its resources are imported; resource failures are
                // handled inside importResources and never remove this entry.
                long newTeamId = teamServiceBridge.createTeam(createTeamRequest(team));
                teamIdMapping.put(team.getId(), newTeamId);
                importResources(team, newTeamId, personIdMapping, resourceIdMapping);
            }
            catch (Exception e)
            {
                // If team creation fails, or anything else escapes importResources, the team is
                // skipped and audited with its id and title; no mapping is written when creation
                // itself failed.
                logTeamImportError(String.valueOf(team.getId()), team.getTitle());
                log.error("Error while importing team {}", team.getId(), e);
            }
        }
    }

    /**
     * Takes one of three paths for each resource. A person already imported reuses the mapped id.
     * A person with a Jira user goes through combined creation. Any other person is created first
     * and then given a resource. Each resource has its own try, so one failure does not stop the
     * others.
     */
    private void importResources(final DeepTeam team, final long teamId, final Map<Long, Long> personIdMapping,
                                 final Map<Long, Long> resourceIdMapping)
    {
        for (DeepResource resource : team.getResources())
        {
            try
            {
                Person person = resource.getPerson();
                long newResourceId;
                long originalResourceId;
                originalResourceId = resource.getId();
                // Checked first, so a person seen earlier in any team only gets a new resource,
                // even if that person has a Jira user.
                if (personIdMapping.containsKey(person.getId()))
                {
                    newResourceId = resourceServiceBridge.createResource(createResourceRequest(teamId, resource,
                            personIdMapping.get(person.getId())));
                }
                else if (person.getJiraUser().isPresent())
                {
                    // This path can return -1 without creating anything, namely when the Jira user
                    // is a DummyJiraUser.
                    newResourceId = importPersonAndResourceWithJiraUser(teamId, resource, person, personIdMapping);
                }
                else
                {
                    long personId = importPerson(person, personIdMapping);
                    newResourceId = resourceServiceBridge.createResource(createResourceRequest(teamId, resource, personId));
                }

                // -1 is the Jira-user path's marker for nothing created. Example: a person whose
                // Jira user is a DummyJiraUser yields -1, so no mapping is recorded and nothing is
                // logged or audited.
                if (newResourceId != -1)
                {
                    resourceIdMapping.put(originalResourceId, newResourceId);
                }
            }
            catch (Exception e)
            {
                // Audited with the exported resource id. In the plain-person path, the person may
                // already have been created and mapped even though the resource failed.
                logResourceImportError(String.valueOf(resource.getId()));
                log.error("Error while importing resource {}", resource.getId(), e);
            }
        }
    }

    /**
     * For a real Jira user, creates the person and the resource in one ResourceService call, then
     * recreates the person's abilities and maps the person. Availabilities are converted with
     * AvailabilityConverter for this request, whereas the bridge path passes them unconverted.
     * Returns the new resource id, or -1 when the Jira user is absent or is a DummyJiraUser.
     */
    private long importPersonAndResourceWithJiraUser(final long teamId,
                                           final DeepResource resource,
                                           final Person person,
                                           final Map<Long, Long> personIdMapping) throws Exception
    {
        if (!person.getJiraUser().isEmpty() && !(person.getJiraUser().get() instanceof DummyJiraUser))
        {
            GeneralPersonDescription<String> description = DefaultPersonDescriptionBuilder.builder()
                    .setTitle(person.getTitle())
                    .setAvatarUrl(person.getAvatarUrl())
                    .setJiraUser(Optional.of(person.getJiraUser().get().getJiraUserId()))
                    .build();

            List<ResourceAvailability> apiAvailabilities = AvailabilityConverter.convertToApiEntity(resource.getAvailabilities());

            FullResourceDescription availabilityDescription = DefaultFullResourceDescriptionBuilder.builder()
                    .setWeeklyHours(resource.getWeeklyHours())
                    .setAvailabilities(apiAvailabilities)
                    .setJoinDate(resource.getJoinDate())
                    .setLeaveDate(resource.getLeaveDate())
                    .build();

            CreatePersonAndResourceRequest request = new CreatePersonAndResourceRequest(teamId, description, availabilityDescription);
            Resource<FullResourceDescription> createdResource = resourceService.createPersonAndResource(request);

            // The created resource carries the new person id, which both the ability creation and
            // the person map need.
            long newPersonId = createdResource.getPersonId();
            long newResourceId = createdResource.getId();

            // Each ability is recreated by skill id on the new person; a failing one is audited
            // and skipped, the rest continue, and the person is still mapped.
            for (Ability ability : person.getAbilities())
            {
                try
                {
                    abilityServiceBridge.create(newPersonId, ability.getSkillId());
                }
                catch (Exception e)
                {
                    logAbilityImportError(String.valueOf(ability.getId()));
                    log.error("Error while importing ability {}", ability.getId(), e);
                }
            }
            // Mapping here makes later resources for the same exported person, in any team, take
            // the reuse branch in importResources.
            personIdMapping.put(person.getId(), newPersonId);

            return newResourceId;
        }

        return -1;
    }

    /**
     * Returns the mapped id when the person was already imported. Otherwise, it creates the person
     * through the person bridge, recreates the abilities one by one with per-ability error
     * handling, and records the mapping. A failure in createPerson propagates to importResources,
     * and no mapping is stored.
     */
    private long importPerson(final Person person, final Map<Long, Long> personIdMapping) throws Exception
    {
        long newPersonId;
        long originalPersonId = person.getId();
        if (personIdMapping.containsKey(originalPersonId))
        {
            newPersonId = personIdMapping.get(originalPersonId);
        }
        else
        {
            newPersonId = personServiceBridge.createPerson(createPersonDescription(person));

            for (Ability ability : person.getAbilities())
            {
                try
                {
                    abilityServiceBridge.create(newPersonId, ability.getSkillId());
                }
                catch (Exception e)
                {
                    logAbilityImportError(String.valueOf(ability.getId()));
                    log.error("Error while importing ability {}", ability.getId(), e);
                }
            }
            personIdMapping.put(originalPersonId, newPersonId);
        }
        return newPersonId;
    }

    /**
     * Copies only the title, shareable flag and avatar; the new team id comes from createTeam.
     */
    private CreateTeamRequest createTeamRequest(final Team team)
    {
        return new CreateTeamRequestBuilder()
                .setTitle(team.getTitle())
                .setShareable(team.isShareable())
                .setAvatarUrl(team.getAvatarUrl())
                .build();
    }

    /**
     * Builds a resource on the new team for an already-created person, copying weekly hours,
     * availabilities, and join and leave dates from the exported resource.
     */
    private CreateResourceRequest createResourceRequest(final long teamId, final DeepResource resource, final long personId)
    {
        return new CreateResourceRequestBuilder()
                .setTeamId(teamId)
                .setPersonId(personId)
                .setWeeklyHours(resource.getWeeklyHours())
                .setAvailabilities(resource.getAvailabilities())
                .setJoinDate(resource.getJoinDate())
                .setLeaveDate(resource.getLeaveDate())
                .build();
    }

    /**
     * The Jira user id is set only when the person has a Jira user; otherwise an empty Optional is
     * passed through.
     */
    private PersonDescription createPersonDescription(final Person person)
    {
        return new PersonDescriptionBuilder()
                .setTitle(person.getTitle())
                .setAvatarUrl(person.getAvatarUrl())
                .setJiraUserId(person.getJiraUser().map(JiraUser::getJiraUserId))
                .build();
    }

    /**
     * Audits a failed team with its exported id, passed as text, and its title.
     */
    private void logTeamImportError(final String teamId, final String teamName)
    {
        String auditSummaryKey = "rm.jpo.audit.event.import.error.team.title";
        AuditAttribute teamIdAttribute = AuditAttribute.fromI18nKeys("rm.jpo.audit.event.attribute.source.team.id", teamId).build();
        AuditAttribute teamNameAttribute = AuditAttribute.fromI18nKeys("rm.jpo.audit.event.attribute.source.team.name", teamName).build();
        auditHelper.logImportObjectError(auditSummaryKey,
                List.of(teamIdAttribute, teamNameAttribute));
    }

    /**
     * Audits a failed resource with its exported id as the only attribute.
     */
    private void logResourceImportError(final String resourceId)
    {
        String auditSummaryKey = "rm.jpo.audit.event.import.error.resource.title";
        AuditAttribute resourceIdAttribute = AuditAttribute.fromI18nKeys("rm.jpo.audit.event.attribute.source.resource.id", resourceId).build();
        auditHelper.logImportObjectError(auditSummaryKey, List.of(resourceIdAttribute));
    }

    /**
     * Audits a failed ability with its exported ability id; the skill id that was used for
     * creation is not recorded.
     */
    private void logAbilityImportError(final String abilityId)
    {
        String auditSummaryKey = "rm.jpo.audit.event.import.error.ability.title";
        AuditAttribute abilityIdAttribute = AuditAttribute
                .fromI18nKeys("rm.jpo.audit.event.attribute.source.ability.id", abilityId).build();
        auditHelper.logImportObjectError(auditSummaryKey, List.of(abilityIdAttribute));
    }
}
