/*
 * Recreates exported scenarios inside newly imported plans by replaying each exported item change
 * (added, updated or deleted) against the matching scenario services. importData walks the
 * exported scenarios, resolves each one's new plan through planIdMapping and hands it to
 * importScenario, which creates the target scenario and then imports each item kind in a fixed
 * order. Several steps return maps from source item keys to new keys that later steps read:
 * persons and teams feed resources, issues feed issue links, and cross-project versions feed
 * versions. Failures are caught per item and per scenario and logged, and scenario, team and
 * resource failures are also written to the audit log through ImportExportAuditHelper, so one bad
 * entry does not stop the rest.
 */
package com.atlassian.rm.jp.core.importexport.importers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.ScenarioExportData;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.bridges.teams.api.persons.PersonServiceBridgeProxy;
import com.atlassian.rm.jpo.core.rank.RangedItemKey;
import com.atlassian.rm.jpo.core.scenario.CreateScenarioRequest;
import com.atlassian.rm.jpo.core.scenario.ScenarioService;
import com.atlassian.rm.jpo.core.scenario.ability.ScenarioAbilityService;
import com.atlassian.rm.jpo.core.scenario.ability.data.ScenarioAbility;
import com.atlassian.rm.jpo.core.scenario.ability.data.ScenarioAbilityAddRequest;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityUtil;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioItemDeleteRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultBatchScenarioItemDeleteRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultBatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultScenarioAddRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.ScenarioAddRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.data.DeepScenario;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.atlassian.rm.jpo.core.scenario.issue.AddScenarioIssueRequest;
import com.atlassian.rm.jpo.core.scenario.issue.BatchScenarioIssueUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.issue.ScenarioIssueUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.issue.data.ScenarioIssue;
import com.atlassian.rm.jpo.core.scenario.issuelink.ScenarioIssueLinkService;
import com.atlassian.rm.jpo.core.scenario.issuelink.data.ScenarioIssueLink;
import com.atlassian.rm.jpo.core.scenario.issuelink.data.ScenarioIssueLinkAddRequest;
import com.atlassian.rm.jpo.core.scenario.person.ScenarioPersonService;
import com.atlassian.rm.jpo.core.scenario.person.data.ScenarioJiraPerson;
import com.atlassian.rm.jpo.core.scenario.person.data.ScenarioPerson;
import com.atlassian.rm.jpo.core.scenario.person.data.ScenarioPersonDescription;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.ScenarioPlannedCapacityService;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.data.DefaultScenarioPlannedCapacityDescriptionBuilder;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.data.ScenarioPlannedCapacity;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.data.ScenarioPlannedCapacityDescription;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.data.ScenarioPlannedCapacityUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.resource.ScenarioResourceService;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResource;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResourceAddRequest;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResourceDescription;
import com.atlassian.rm.jpo.core.scenario.skill.ScenarioSkillService;
import com.atlassian.rm.jpo.core.scenario.skill.data.ScenarioSkill;
import com.atlassian.rm.jpo.core.scenario.skill.data.ScenarioSkillDescription;
import com.atlassian.rm.jpo.core.scenario.stage.ScenarioStageService;
import com.atlassian.rm.jpo.core.scenario.stage.data.ScenarioStage;
import com.atlassian.rm.jpo.core.scenario.stage.data.ScenarioStageDescription;
import com.atlassian.rm.jpo.core.scenario.team.ScenarioTeamService;
import com.atlassian.rm.jpo.core.scenario.team.data.BatchScenarioTeamUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeam;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeamDescription;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeamUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.theme.ScenarioThemeService;
import com.atlassian.rm.jpo.core.scenario.theme.data.ScenarioTheme;
import com.atlassian.rm.jpo.core.scenario.theme.data.ScenarioThemeDescription;
import com.atlassian.rm.jpo.core.scenario.version.data.DefaultScenarioVersionDescriptionBuilder;
import com.atlassian.rm.jpo.core.scenario.version.data.ScenarioVersion;
import com.atlassian.rm.jpo.core.scenario.version.data.ScenarioVersionAddRequest;
import com.atlassian.rm.jpo.core.scenario.version.data.ScenarioVersionDescription;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.ScenarioXProjectVersionService;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.data.BatchXProjectVersionDeleteRequest;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.data.BatchXProjectVersionUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.data.CombinedCrossProjectVersionAddResponse;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.data.CombinedScenarioXProjectVersionDescription;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.data.CombinedScenarioXProjectVersionDescriptionBuilder;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.data.CombinedXProjectVersionAddRequest;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.data.ScenarioXProjectVersion;
import com.atlassian.rm.jpo.core.version.VersionService;
import com.atlassian.rm.jpo.core.version.data.BatchVersionUpdateDescription;
import com.atlassian.rm.jpo.core.version.data.BatchVersionUpdateRequest;
import com.atlassian.rm.teams.api.person.GeneralPersonDescription;
import com.atlassian.rm.teams.api.person.Person;
import com.atlassian.rm.teams.api.person.PersonService;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component with no per-import state in its fields: every key mapping lives in locals and
 * parameters of one importData call, so concurrent imports share only the injected services and
 * the logger.
 */
@Component("com.atlassian.rm.jp.core.importexport.importers.ScenarioImportService")
public class ScenarioImportService {
   private static final Logger log = LoggerFactory.getLogger(ScenarioImportService.class);

   /**
    * Used for two jobs: createScenario runs once per imported scenario in importScenario, and add,
    * update and delete handle issue changes in importIssues.
    */
   private final ScenarioService scenarioService;
   private final ScenarioTeamService scenarioTeamService;
   private final ScenarioResourceService scenarioResourceService;
   private final ScenarioPersonService scenarioPersonService;
   /**
    * Used only by importVersions to add, update and delete versions in the target scenario.
    */
   private final VersionService scenarioVersionService;
   /**
    * Used only by importXProjectVersions; the keys its add returns are what
    * getXProjectVersionField later resolves version references against.
    */
   private final ScenarioXProjectVersionService scenarioXProjectVersionService;
   private final ScenarioThemeService scenarioThemeService;
   private final ScenarioStageService scenarioStageService;
   private final ScenarioSkillService scenarioSkillService;
   private final ScenarioAbilityService scenarioAbilityService;
   private final ScenarioIssueLinkService scenarioIssueLinkService;
   private final ScenarioPlannedCapacityService scenarioPlannedCapacityService;
   /**
    * Not final because it is assigned inside a try block in the constructor; it stays null when
    * that lookup throws, and importScenarioJiraPersons then skips all Jira-user handling.
    */
   private PersonService personService;
   /**
    * Receives the audit entries built by the log helpers at the end of the class, one per failed
    * scenario, missing plan, failed team or failed resource.
    */
   private final ImportExportAuditHelper auditHelper;

   /**
    * Spring injects every collaborator except the person service, which is fetched once here
    * through the bridge proxy and kept for the life of the component.
    */
   @Autowired
   public ScenarioImportService(
      final ScenarioService scenarioService,
      final ScenarioTeamService scenarioTeamService,
      final ScenarioResourceService scenarioResourceService,
      final ScenarioPersonService scenarioPersonService,
      final VersionService scenarioVersionService,
      final ScenarioXProjectVersionService scenarioXProjectVersionService,
      final ScenarioThemeService scenarioThemeService,
      final ScenarioStageService scenarioStageService,
      final ScenarioSkillService scenarioSkillService,
      final ScenarioAbilityService scenarioAbilityService,
      final ScenarioIssueLinkService scenarioIssueLinkService,
      final ScenarioPlannedCapacityService scenarioPlannedCapacityService,
      final PersonServiceBridgeProxy personServiceBridgeProxy,
      final ImportExportAuditHelper auditHelper
   ) {
      this.scenarioService = scenarioService;
      this.scenarioTeamService = scenarioTeamService;
      this.scenarioResourceService = scenarioResourceService;
      this.scenarioPersonService = scenarioPersonService;
      this.scenarioVersionService = scenarioVersionService;
      this.scenarioXProjectVersionService = scenarioXProjectVersionService;
      this.scenarioThemeService = scenarioThemeService;
      this.scenarioStageService = scenarioStageService;
      this.scenarioSkillService = scenarioSkillService;
      this.scenarioAbilityService = scenarioAbilityService;
      this.scenarioIssueLinkService = scenarioIssueLinkService;
      this.scenarioPlannedCapacityService = scenarioPlannedCapacityService;
      this.auditHelper = auditHelper;
      // A failure while obtaining the person service is logged rather than thrown, so the
      // component is still created; the field stays null and only the Jira-person step is
      // affected.
      try {
         this.personService = personServiceBridgeProxy.get().getPersonService();
      } catch (Exception e) {
         log.error("Error while getting person service", e);
      }
   }

   /**
    * planIdMapping maps source plan ids to the ids of the imported plans. The three other maps
    * hold ids of items already imported outside scenarios and are used to retarget updated or
    * deleted items, and to resolve cross-project references. teamIdMapping is only read, never
    * written, in this class.
    */
   public void importData(
      final ScenarioExportData scenarioExportData,
      final Map<Long, Long> planIdMapping,
      final Map<Long, Long> teamIdMapping,
      final Map<Long, Long> resourceIdMapping,
      final Map<Long, Long> xProjectVersionIdMapping
   ) {
      // Null export data or a null scenario collection means there is nothing to import, so the
      // method returns without calling any service.
      if (scenarioExportData == null || scenarioExportData.scenarios() == null) {
         return;
      }
      // Scenarios arrive grouped in sets; every set is flattened and each scenario is handled on
      // its own, in the iteration order the sets give.
      for (Set<DeepScenario> scenarioSet : scenarioExportData.scenarios()) {
         for (DeepScenario scenario : scenarioSet) {
            try {
               // A scenario whose plan was not imported has no target. For example, a scenario
               // from plan 7 when planIdMapping holds only {5→12} gets a plan-not-found audit
               // entry and is skipped, and the loop moves on.
               Long newPlanId = planIdMapping.get(scenario.getPlanId());
               if (newPlanId == null) {
                  logPlanIdNotFoundError(scenario.getPlanId(), scenario.getScenarioId());
                  log.debug("Plan ID {} not found in mapping. Skipping scenario {}", scenario.getPlanId(), scenario.getScenarioId());
                  continue;
               }
               importScenario(scenario, newPlanId, teamIdMapping, resourceIdMapping, xProjectVersionIdMapping);
            } catch (Exception e) {
               logScenarioImportError(scenario.getPlanId(), scenario.getScenarioId());
               log.error(
                  "Error while importing scenario {} from plan {}. Skipping", scenario.getScenarioId(), scenario.getPlanId(),
                  e
               );
            }
         }
      }
   }

   /**
    * Creates the scenario in the new plan and replays its items. Exceptions from createScenario
    * propagate to importData, which skips the scenario, while failures on single items are caught
    * inside each step. The order of steps matters because later steps read key maps returned by
    * earlier ones.
    */
   private void importScenario(
      final DeepScenario sourceScenario,
      final long newPlanId,
      final Map<Long, Long> teamIdMapping,
      final Map<Long, Long> resourceIdMapping,
      final Map<Long, Long> xProjectVersionIdMapping
   ) throws Exception {
      // Create a new scenario in the target plan
      CreateScenarioRequest request = CreateScenarioRequest.create(
         newPlanId,
         sourceScenario.getTitle(),
         sourceScenario.getDescription(),
         sourceScenario.getColor()
      );
      // Every later request is built against this newly created scenario, never the source one, so
      // all changes land in the target plan.
      Scenario targetScenario = scenarioService.createScenario(request);

      // Import all scenario data
      importSkills(sourceScenario, targetScenario);
      // Abilities are added with the skill and person keys exactly as stored in the source, with
      // no rewriting through any map.
      importAbilities(sourceScenario, targetScenario);
      importStages(sourceScenario, targetScenario);
      importThemes(sourceScenario, targetScenario);
      importPlannedCapacities(sourceScenario, targetScenario);
      // Persons and teams must be imported before resources, because importResources resolves each
      // resource's person and team through the maps returned here.
      Map<String, String> scenarioPersonMappings = importPersons(sourceScenario, targetScenario);
      // Keys produced by importTeams take precedence: putIfAbsent below only adds ids this map
      // lacks. For teamIdMapping {10→55}, "10"→"55" is added unless importTeams already stored an
      // entry for "10".
      Map<String, String> scenarioTeamMappings = importTeams(sourceScenario, targetScenario, teamIdMapping);
      // Existing teams that the scenario did not touch still resolve through teamIdMapping.
      teamIdMapping.forEach((oldTeamId, newTeamId) ->
         scenarioTeamMappings.putIfAbsent(String.valueOf(oldTeamId), String.valueOf(newTeamId)));
      // Resources read both maps but resourceIdMapping only for updates and deletes; added
      // resources get fresh keys from the service.
      importResources(sourceScenario, targetScenario, scenarioPersonMappings, scenarioTeamMappings, resourceIdMapping);
      // Issues come before links because importIssueLinks only links issues whose source keys
      // appear in this returned map.
      Map<String, String> scenarioIssueMappings = importIssues(sourceScenario, targetScenario);
      importIssueLinks(sourceScenario, targetScenario, scenarioIssueMappings);
      // Cross-project versions come before versions so a version that points at a newly added
      // cross-project version can be rewritten to its new key.
      Map<String, String> scenarioXProjectVersionMappings = importXProjectVersions(sourceScenario, targetScenario, xProjectVersionIdMapping);
      // Both maps are passed because a version's reference may be a numeric id resolved through
      // xProjectVersionIdMapping or a key of an entry added just above.
      importVersions(sourceScenario, targetScenario, scenarioXProjectVersionMappings, xProjectVersionIdMapping);
   }

   /**
    * Replays each skill change: ADDED adds the skill's description, UPDATED and DELETED act on the
    * skill's own item key as stored in the source. Any exception skips that one skill after an
    * application-log entry; no audit entry is written.
    */
   private void importSkills(final DeepScenario sourceScenario, final Scenario targetScenario) {
      for (ScenarioSkill skill : sourceScenario.getSkills()) {
         try {
            // Only the three listed scenario types trigger a call; the switch has no default
            // branch.
            switch (skill.getScenarioType()) {
               case ADDED:
                  ScenarioAddRequest<ScenarioSkillDescription> addRequest = new DefaultScenarioAddRequest<>(targetScenario, skill.getDescription());
                  scenarioSkillService.add(addRequest);
                  break;
               case UPDATED:
                  BatchScenarioUpdateRequest<ScenarioSkillDescription> updateRequest = new DefaultBatchScenarioUpdateRequest<>(targetScenario, skill.getDescription(), List.of(skill.getItemKey()));
                  scenarioSkillService.update(updateRequest);
                  break;
               case DELETED:
                  DefaultBatchScenarioItemDeleteRequest deleteRequest = new DefaultBatchScenarioItemDeleteRequest(targetScenario, List.of(skill.getItemKey()));
                  scenarioSkillService.delete(deleteRequest);
                  break;
            }
         }  catch (Exception e) {
            log.error("Error while importing skill {}. Skipping", skill.getItemKey(), e);
         }
      }
   }

   /**
    * ADDED links the ability's skill key and person key as stored in the source; an empty optional
    * there makes get() throw, and the catch logs and skips that ability. UPDATED entries change
    * nothing and are only logged at debug level. DELETED removes the ability by its source item
    * key.
    */
   private void importAbilities(final DeepScenario sourceScenario, final Scenario targetScenario) {
      for (ScenarioAbility ability : sourceScenario.getAbilities()) {
         try {
            switch (ability.getScenarioType()) {
               case ADDED:
                  // The skill key is wrapped in a one-element list and paired with a single person
                  // key, so each source ability becomes exactly one add request.
                  ScenarioAbilityAddRequest addRequest = new ScenarioAbilityAddRequest(
                     targetScenario,
                     List.of(ability.getSkillItemKey().get()),
                     ability.getPersonItemKey().get()
                  );
                  scenarioAbilityService.add(addRequest);
                  break;
               case UPDATED:
                  log.debug("Ability {} has UPDATED scenario type but abilities don't support updates. Skipping", ability.getItemKey());
                  break;
               case DELETED:
                  DefaultBatchScenarioItemDeleteRequest batchScenarioItemDeleteRequest = new DefaultBatchScenarioItemDeleteRequest(targetScenario, List.of(ability.getItemKey()));
                  scenarioAbilityService.delete(batchScenarioItemDeleteRequest);
                  break;
            }
         } catch (Exception e) {
            log.error("Error while importing ability {}. Skipping", ability.getItemKey(), e);
         }
      }
   }

   /**
    * Same add, update and delete replay as importSkills, applied to stages; a failing stage is
    * logged and skipped without an audit entry.
    */
   private void importStages(final DeepScenario sourceScenario, final Scenario targetScenario) {
      for (ScenarioStage stage : sourceScenario.getStages()) {
         try {
            switch (stage.getScenarioType()) {
               case ADDED:
                  ScenarioAddRequest<ScenarioStageDescription> addRequest = new DefaultScenarioAddRequest<>(targetScenario, stage.getDescription());
                  scenarioStageService.add(addRequest);
                  break;
               case UPDATED:
                  BatchScenarioUpdateRequest<ScenarioStageDescription> updateRequest = new DefaultBatchScenarioUpdateRequest<>(targetScenario, stage.getDescription(), List.of(stage.getItemKey()));
                  scenarioStageService.update(updateRequest);
                  break;
               case DELETED:
                  DefaultBatchScenarioItemDeleteRequest deleteRequest = new DefaultBatchScenarioItemDeleteRequest(targetScenario, List.of(stage.getItemKey()));
                  scenarioStageService.delete(deleteRequest);
                  break;
            }
         } catch (Exception e) {
            log.error("Error while importing stage {}. Skipping", stage.getItemKey(), e);
         }
      }
   }

   /**
    * Same add, update and delete replay as importSkills, applied to themes; a failing theme is
    * logged and skipped without an audit entry.
    */
   private void importThemes(final DeepScenario sourceScenario, final Scenario targetScenario) {
      for (ScenarioTheme theme : sourceScenario.getThemes()) {
         try {
            switch (theme.getScenarioType()) {
               case ADDED:
                  ScenarioAddRequest<ScenarioThemeDescription> addRequest = new DefaultScenarioAddRequest<>(targetScenario, theme.getDescription());
                  scenarioThemeService.add(addRequest);
                  break;
               case UPDATED:
                  BatchScenarioUpdateRequest<ScenarioThemeDescription> updateRequest = new DefaultBatchScenarioUpdateRequest<>(targetScenario, theme.getDescription(), List.of(theme.getItemKey()));
                  scenarioThemeService.update(updateRequest);
                  break;
               case DELETED:
                  DefaultBatchScenarioItemDeleteRequest deleteRequest = new DefaultBatchScenarioItemDeleteRequest(targetScenario, List.of(theme.getItemKey()));
                  scenarioThemeService.delete(deleteRequest);
                  break;
            }
         } catch (Exception e) {
            log.error("Error while importing theme {}. Skipping", theme.getItemKey(), e);
         }
      }
   }

   /**
    * Planned capacities follow the same three cases, except that updates need a freshly built
    * description plus the item key carried separately in the request.
    */
   private void importPlannedCapacities(final DeepScenario sourceScenario, final Scenario targetScenario) {
      for (ScenarioPlannedCapacity plannedCapacity : sourceScenario.getPlannedCapacities()) {
         try {
            switch (plannedCapacity.getScenarioType()) {
               case ADDED:
                  // For adds the source capacity itself is passed as the description, so all its
                  // values are handed to the service as they stand.
                  ScenarioAddRequest<ScenarioPlannedCapacityDescription> addRequest = new DefaultScenarioAddRequest<>(targetScenario, plannedCapacity);
                  scenarioPlannedCapacityService.add(addRequest);
                  break;
               case UPDATED:
                  // Convert ScenarioPlannedCapacity to ScenarioPlannedCapacityDescription
                  ScenarioPlannedCapacityDescription description = DefaultScenarioPlannedCapacityDescriptionBuilder.builder()
                     .setTeamKey(plannedCapacity.getTeamKey())
                     .setSchedulingMode(plannedCapacity.getSchedulingMode())
                     .setIterationId(plannedCapacity.getIterationId())
                     .setCapacity(plannedCapacity.getCapacity())
                     .setPlanningUnit(plannedCapacity.getPlanningUnit())
                     .build();
                  // The builder above copies team key, scheduling mode, iteration id, capacity and
                  // planning unit; the item key is passed here instead, so the update targets the
                  // source capacity's key.
                  ScenarioPlannedCapacityUpdateRequest updateRequest = new ScenarioPlannedCapacityUpdateRequest(
                     plannedCapacity.getItemKey(),
                     targetScenario,
                     description
                  );
                  scenarioPlannedCapacityService.update(updateRequest);
                  break;
               case DELETED:
                  DefaultBatchScenarioItemDeleteRequest batchScenarioItemDeleteRequest =
                     new DefaultBatchScenarioItemDeleteRequest(targetScenario, List.of(plannedCapacity.getItemKey()));
                  scenarioPlannedCapacityService.delete(batchScenarioItemDeleteRequest);
                  break;
            }
         } catch (Exception e) {
            log.error("Error while importing planned capacity {}. Skipping", plannedCapacity.getItemKey(), e);
         }
      }
   }

   /**
    * Returns source person key → new person key. Jira-backed persons map to the numeric id of a
    * global person record, and all other persons are re-added to the target scenario and map to
    * the key the service returns. Both passes write into the same map.
    */
   private Map<String, String> importPersons(final DeepScenario sourceScenario, final Scenario targetScenario) {
      Map<String, String> scenarioPersonMappings = new HashMap<>();
      importScenarioJiraPersons(sourceScenario.getPersons(), scenarioPersonMappings);
      importScenarioVirtualPersons(sourceScenario.getPersons(), targetScenario, scenarioPersonMappings);
      return scenarioPersonMappings;
   }

   /**
    * Makes sure a global person exists for each Jira user referenced by the scenario, then maps
    * each source person key to that person's id. It looks up existing persons, inserts only the
    * missing Jira user ids, then looks all of them up again to read their ids.
    */
   private void importScenarioJiraPersons(final List<ScenarioPerson> persons, final Map<String, String> scenarioPersonMappings) {
      Map<String, String> jiraUserIdToOldPersonId = new HashMap<>();
      Set<String> jiraUserIds = new HashSet<>();
      for (ScenarioPerson person : persons) {
         // Jira persons with no Jira user are left out here, and the virtual-person pass skips
         // every ScenarioJiraPerson, so such persons get no mapping and their resources are
         // skipped later.
         if (person instanceof ScenarioJiraPerson jiraPerson && jiraPerson.getJiraUser().isPresent()) {
            String jiraUserId = jiraPerson.getJiraUser().get().getJiraUserId();
            String oldPersonId = person.getItemKey();
            jiraUserIds.add(jiraUserId);
            // If two source persons share one Jira user id, the later one overwrites the earlier
            // here, so only the later person's key ends up mapped.
            jiraUserIdToOldPersonId.put(jiraUserId, oldPersonId);
         }
      }
      // With no person service or no Jira users there is nothing to resolve, and the mapping map
      // is left as it was.
      if (personService != null && !jiraUserIds.isEmpty()) {
         try {
            // Look up existing persons by Jira user ID
            ImmutableMap<Long, Person<String, GeneralPersonDescription<String>>> existingPersons =
               personService.getPersonsByJiraUserIds(jiraUserIds);
            // Build a set of jira user IDs that already exist
            Set<String> existingJiraUserIds = existingPersons.values().stream()
               .filter(p -> p.getDescription().getJiraUser().isPresent())
               .map(p -> p.getDescription().getJiraUser().get())
               .collect(Collectors.toSet());
            // Insert only the jira user IDs that don't exist
            Set<String> jiraUserIdsToInsert = jiraUserIds.stream()
               .filter(jiraUserId -> !existingJiraUserIds.contains(jiraUserId))
               .collect(Collectors.toSet());
            // Inserting only absent users avoids duplicates: for ids {u1, u2} with u1 already
            // present, only {u2} is inserted, and the second lookup that follows then sees both.
            if (!jiraUserIdsToInsert.isEmpty()) {
               personService.insertJiraUserIds(jiraUserIdsToInsert);
            }
            // Now get all persons (existing + newly inserted) to create mappings
            ImmutableMap<Long, Person<String, GeneralPersonDescription<String>>> allPersons =
               personService.getPersonsByJiraUserIds(jiraUserIds);
            // Build mappings: old person ID -> new person ID
            for (Map.Entry<String, String> entry : jiraUserIdToOldPersonId.entrySet()) {
               // Entries are iterated per Jira user, so each user yields at most one mapping for
               // the source key stored against it.
               String jiraUserId = entry.getKey();
               String oldPersonId = entry.getValue();
               // Scans every returned person for each Jira user and takes the first whose Jira
               // user equals it, so the work grows with users times persons.
               Optional<Person<String, GeneralPersonDescription<String>>> person = allPersons.values().stream()
                  .filter(p ->
                     p.getDescription().getJiraUser().isPresent() &&
                        p.getDescription().getJiraUser().get().equals(jiraUserId)
                  )
                  .findFirst();
               if (person.isPresent()) {
                  // The numeric person id becomes the mapped string key; a person with id 1042
                  // maps the source key to "1042".
                  String newPersonId = String.valueOf(person.get().getId());
                  scenarioPersonMappings.put(oldPersonId, newPersonId);
               } else {
                  log.warn("Could not find person for Jira user ID {} after insertion. Old person ID: {}",
                     jiraUserId, oldPersonId);
               }
            }
         } catch (Exception e) {
            // A failure in any lookup or insert abandons the rest of this pass but keeps mappings
            // already put; persons left unmapped cause their resources to be skipped in
            // importResources.
            log.error("Error while processing Jira users. Some users may not be available.", e);
         }
      }
   }

   /**
    * Adds each non-Jira person to the target scenario and records the key the service returns,
    * writing into the same map the Jira pass filled.
    */
   private void importScenarioVirtualPersons(final List<ScenarioPerson> persons, final Scenario targetScenario, final Map<String, String> scenarioPersonMappings) {
      for (ScenarioPerson person : persons) {
         try {
            if (person instanceof ScenarioJiraPerson) {
               // Skip Jira persons - they are handled by importScenarioJiraPersons
               continue;
            }
            String originalPersonItemKey = person.getItemKey();
            // A key already in the map, for instance a repeated item key in the source list, is
            // not added a second time.
            if (scenarioPersonMappings.containsKey(originalPersonItemKey)) {
               // Person already mapped, skip
               continue;
            }
            ScenarioAddRequest<ScenarioPersonDescription> addRequest = new DefaultScenarioAddRequest<>(targetScenario, person);
            ScenarioOperationResult result = scenarioPersonService.addPerson(addRequest);
            // A result without a single item key leaves the person unmapped and is logged only at
            // debug level, so its resources are skipped later.
            String newPersonItemKey = result.getSingleItemKey().orElse(null);
            if (newPersonItemKey != null) {
               // Map old person item key to new person item key
               scenarioPersonMappings.put(originalPersonItemKey, newPersonItemKey);
            } else {
               log.debug("Error while importing person {} for scenario {}", originalPersonItemKey, targetScenario.getScenarioId());
            }
         } catch (Exception e) {
            log.error("Error while importing person {}. Skipping", person.getItemKey(), e);
         }
      }
   }

   /**
    * Returns source team key → key in the target. ADDED teams map to the key reported by the add;
    * UPDATED and DELETED teams need a numeric item key present in teamIdMapping and act on the
    * mapped id. Teams missing from the mapping are skipped without any log entry.
    */
   private Map<String, String> importTeams(
      final DeepScenario sourceScenario,
      final Scenario targetScenario,
      final Map<Long, Long> teamIdMapping
   ) {
      Map<String, String> scenarioTeamMappings = new HashMap<>();
      for (ScenarioTeam team : sourceScenario.getTeams()) {
         try {
            switch (team.getScenarioType()) {
               case ADDED:
                  ScenarioAddRequest<ScenarioTeamDescription> addRequest = new DefaultScenarioAddRequest<>(targetScenario, team);
                  ScenarioOperationResult result = scenarioTeamService.addTeam(addRequest);
                  // Takes the first affected key of the result; if the result reports no keys,
                  // next() throws and the catch audits the team as failed.
                  String importedTeamItemKey = result.getChangeCount().getAllAffectedKeys().iterator().next().getItemKey();
                  scenarioTeamMappings.put(team.getItemKey(), importedTeamItemKey);
                  break;
               case UPDATED:
                  // Get the new team ID using the mapping
                  Long oldTeamId = Long.parseLong(team.getItemKey());
                  // continue here leaves the switch and advances the for loop; a non-numeric item
                  // key instead throws NumberFormatException in parseLong and ends in the audited
                  // catch.
                  if (!teamIdMapping.containsKey(oldTeamId)) {
                     continue;
                  }
                  String updatedTeamId = String.valueOf(teamIdMapping.get(oldTeamId));
                  ScenarioTeamUpdateRequest updateRequest = new ScenarioTeamUpdateRequest(List.of(updatedTeamId), team);
                  BatchScenarioTeamUpdateRequest batchUpdateRequest = new BatchScenarioTeamUpdateRequest(
                     targetScenario,
                     List.of(updateRequest)
                  );
                  scenarioTeamService.updateTeam(batchUpdateRequest);
                  // Records the source id against the mapped id, e.g. "10" → "55" for
                  // teamIdMapping {10→55}.
                  scenarioTeamMappings.put(team.getItemKey(), updatedTeamId);
                  break;
               case DELETED:
                  // Get the new team ID using the mapping
                  Long oldTeamIdDelete = Long.parseLong(team.getItemKey());
                  if (!teamIdMapping.containsKey(oldTeamIdDelete)) {
                     continue;
                  }
                  String updatedTeamIdDelete = String.valueOf(teamIdMapping.get(oldTeamIdDelete));
                  DefaultBatchScenarioItemDeleteRequest deleteRequest = new DefaultBatchScenarioItemDeleteRequest(
                     targetScenario,
                     List.of(updatedTeamIdDelete)
                  );
                  scenarioTeamService.deleteTeam(deleteRequest);
                  // Deleted teams still get a mapping entry, so a resource naming such a team
                  // resolves to the mapped id instead of being looked up through the merged
                  // teamIdMapping entries.
                  scenarioTeamMappings.put(team.getItemKey(), updatedTeamIdDelete);
                  break;
            }
         } catch (Exception e) {
            // The audit entry carries the team's source item key and its title, or an empty string
            // when the title has no value.
            logTeamImportError(team.getItemKey(), team.getTitle().getValue().orElse(""));
            log.error("Error while importing team {}", team.getItemKey(), e);
         }
      }
      return scenarioTeamMappings;
   }

   /**
    * ADDED resources need a team key and a person key whose person was mapped by importPersons;
    * UPDATED and DELETED resources act on ids mapped through resourceIdMapping. A resource that
    * meets none of these conditions is skipped without any log entry, while thrown errors are
    * audited.
    */
   private void importResources(
      final DeepScenario sourceScenario,
      final Scenario targetScenario,
      final Map<String, String> scenarioPersonMappings,
      final Map<String, String> scenarioTeamMappings,
      final Map<Long, Long> resourceIdMapping
   ) {
      for (ScenarioResource resource : sourceScenario.getResources()) {
         try {
            switch (resource.getScenarioType()) {
               case ADDED:
                  // Get the team item key using the mapping
                  Optional<String> originalTeamItemKey = resource.getTeamItemKey();
                  if (originalTeamItemKey.isEmpty()) {
                     continue;
                  }
                  // Team keys resolve through the map from importTeams, which also holds the
                  // string forms of teamIdMapping entries merged in by importScenario.
                  String mappedTeamItemKey = scenarioTeamMappings.get(originalTeamItemKey.get());
                  // Get the person item key using the mapping
                  Optional<String> originalPersonItemKey = resource.getPersonItemKey();
                  if (originalPersonItemKey.isEmpty()) {
                     continue;
                  }
                  String personItemKey = originalPersonItemKey.get();
                  // A person that importPersons did not map, such as a Jira person whose lookup
                  // failed, makes this resource be skipped; the containsKey check also keeps
                  // Optional.of from receiving null.
                  if (!scenarioPersonMappings.containsKey(personItemKey)) {
                     continue;
                  }
                  Optional<String> mappedPersonItemKey = Optional.of(scenarioPersonMappings.get(personItemKey));

                  // Create the resource add request
                  ScenarioResourceAddRequest resourceAddRequest = new ScenarioResourceAddRequest(targetScenario,
                     mappedTeamItemKey, resource, mappedPersonItemKey, Optional.empty());
                  // The person key passed is the mapped one, and the last request argument is
                  // always empty here.
                  scenarioResourceService.addResource(resourceAddRequest);
                  break;
               case UPDATED:
                  // Get the new resource ID using the mapping
                  Long oldResourceId = Long.parseLong(resource.getItemKey());
                  // Same rule as for teams: a key missing from resourceIdMapping skips the
                  // resource silently, and a non-numeric key throws in parseLong and is audited by
                  // the catch.
                  if (!resourceIdMapping.containsKey(oldResourceId)) {
                     continue;
                  }
                  String updatedResourceId = String.valueOf(resourceIdMapping.get(oldResourceId));
                  // Create the resource update request
                  BatchScenarioUpdateRequest<ScenarioResourceDescription> updateRequest = new DefaultBatchScenarioUpdateRequest<>(targetScenario, resource, List.of(updatedResourceId));
                  // The source resource itself is the update description, applied to the single
                  // mapped resource id.
                  scenarioResourceService.updateResource(updateRequest);
                  break;
               case DELETED:
                  // Get the new resource ID using the mapping
                  Long oldResourceIdDelete = Long.parseLong(resource.getItemKey());
                  if (!resourceIdMapping.containsKey(oldResourceIdDelete)) {
                     continue;
                  }
                  String updatedResourceIdDelete = String.valueOf(resourceIdMapping.get(oldResourceIdDelete));

                  DefaultBatchScenarioItemDeleteRequest batchScenarioItemDeleteRequest = new DefaultBatchScenarioItemDeleteRequest(targetScenario, List.of(updatedResourceIdDelete));
                  // The delete targets only the mapped id, never the source key.
                  scenarioResourceService.deleteResource(batchScenarioItemDeleteRequest);
                  break;
            }
         } catch (Exception e) {
            // Audits the failure with the source resource key before logging the stack trace, then
            // continues with the next resource.
            logResourceImportError(resource.getItemKey());
            log.error("Error while importing resource {}", resource.getItemKey(), e);
         }
      }
   }

   /**
    * Returns keys of issues added in this scenario → their new keys; only ADDED issues enter the
    * map. UPDATED and DELETED pass the source item key to the service unchanged and add nothing to
    * the map.
    */
   private Map<String, String> importIssues(final DeepScenario sourceScenario, final Scenario targetScenario) {
      Map<String, String> scenarioIssueMappings = new HashMap<>();
      for (ScenarioIssue issue : sourceScenario.getIssues()) {
         try {
            switch (issue.getScenarioType()) {
               case ADDED:
                  // Create the issue add request
                  AddScenarioIssueRequest addRequest = new AddScenarioIssueRequest(targetScenario, issue.getDescription());
                  ScenarioOperationResult result = scenarioService.add(addRequest);
                  // Every affected key is stored under the same source key, so when the result
                  // reports several keys, the one iterated last remains.
                  for (RangedItemKey key : result.getChangeCount().getAllAffectedKeys()) {
                     scenarioIssueMappings.put(issue.getItemKey(),  key.getItemKey());
                  }
                  break;
               case UPDATED:
                  // The update wraps one item key and one description, and the batch request
                  // carries that single update.
                  ScenarioIssueUpdateRequest updateRequest = new ScenarioIssueUpdateRequest(List.of(issue.getItemKey()), issue.getDescription());
                  BatchScenarioIssueUpdateRequest batchUpdateRequest = new BatchScenarioIssueUpdateRequest(targetScenario, List.of(updateRequest));
                  scenarioService.update(batchUpdateRequest);
                  break;
               case DELETED:
                  DefaultBatchScenarioItemDeleteRequest batchScenarioItemDeleteRequest = new DefaultBatchScenarioItemDeleteRequest(targetScenario, List.of(issue.getItemKey()));
                  scenarioService.delete(batchScenarioItemDeleteRequest);
                  break;
            }
         } catch (Exception e) {
            log.error("Error while importing issue {}. Skipping", issue.getItemKey(), e);
         }
      }
      return scenarioIssueMappings;
   }

   /**
    * Recreates each link between two issues that this scenario added, rewriting both ends through
    * scenarioIssueMappings. The link's scenario type is not consulted, so every link with two
    * mapped ends is added.
    */
   private void importIssueLinks(final DeepScenario sourceScenario, final Scenario targetScenario, final Map<String, String> scenarioIssueMappings) {
      for (ScenarioIssueLink issueLink : sourceScenario.getIssueLinks()) {
         try {
            // Get the source and target issue item keys using the mapping
            if (!scenarioIssueMappings.containsKey(issueLink.getSourceItemKey()) || !scenarioIssueMappings.containsKey(issueLink.getTargetItemKey())) {
               // Logged as an error but not audited; e.g. a link from an added issue to an updated
               // one has one end missing from the map and is skipped.
               log.error("Issue link {} missing source or target issue item key. Skipping", issueLink.getItemKey());
               continue;
            }
            // Both ends are rewritten to target keys; the link's own description is carried over
            // unchanged.
            String sourceItemKey = scenarioIssueMappings.get(issueLink.getSourceItemKey());
            String targetItemKey = scenarioIssueMappings.get(issueLink.getTargetItemKey());

            // Create the issue link add request
            ScenarioIssueLinkAddRequest linkAddRequest = new ScenarioIssueLinkAddRequest(
               targetScenario,
               sourceItemKey,
               targetItemKey,
               issueLink.getDescription()
            );
            scenarioIssueLinkService.add(linkAddRequest);
         } catch (Exception e) {
            log.error("Error while importing issue link {}. Skipping", issueLink.getItemKey(), e);
         }
      }
   }

   /**
    * Returns source key → new cross-project key for ADDED entries only. UPDATED and DELETED
    * resolve numeric ids through xProjectVersionIdMapping, log an error and skip when the id is
    * absent, and add nothing to the returned map.
    */
   private Map<String, String> importXProjectVersions(
      final DeepScenario sourceScenario,
      final Scenario targetScenario,
      final Map<Long, Long> xProjectVersionIdMapping
   ) {
      Map<String, String> scenarioXProjectVersionMappings = new HashMap<>();
      for (ScenarioXProjectVersion xProjectVersion : sourceScenario.getXProjectVersions()) {
         try {
            switch (xProjectVersion.getScenarioType()) {
               case ADDED:
                  // Build a new description from the source values
                  var descriptionBuilder = CombinedScenarioXProjectVersionDescriptionBuilder.builder()
                     .setName(xProjectVersion.getValues().getName());
                  // Only a combined description carries start date, end date and delta; any other
                  // description type is imported with its name alone.
                  if (xProjectVersion.getValues() instanceof CombinedScenarioXProjectVersionDescription combinedValues) {
                     descriptionBuilder
                        .setStartDate(combinedValues.getStartDate())
                        .setEndDate(combinedValues.getEndDate())
                        .setDelta(combinedValues.getDelta());
                  }
                  // The request carries the rebuilt description plus empty collections for its
                  // last two arguments.
                  CombinedXProjectVersionAddRequest addRequest = new CombinedXProjectVersionAddRequest(
                     targetScenario,
                     descriptionBuilder.build(),
                     new ArrayList<>(),
                     new HashSet<>()
                  );
                  CombinedCrossProjectVersionAddResponse response = scenarioXProjectVersionService.add(addRequest);
                  // This key is what getXProjectVersionField later returns for a version that
                  // referenced the source entry.
                  String newItemKey = response.getCrossProjectItemKey();
                  scenarioXProjectVersionMappings.put(xProjectVersion.getItemKey(), newItemKey);
                  break;
               case UPDATED:
                  // Get the new xProjectVersion ID using the mapping
                  Long oldXProjectVersionId = Long.parseLong(xProjectVersion.getItemKey());
                  // A non-numeric item key throws in parseLong above and ends in the catch, which
                  // logs but does not audit.
                  if (!xProjectVersionIdMapping.containsKey(oldXProjectVersionId)) {
                     log.error("xProjectVersion ID {} not found in mapping. Skipping update", oldXProjectVersionId);
                     continue;
                  }
                  Long newXProjectVersionId = xProjectVersionIdMapping.get(oldXProjectVersionId);
                  String updatedXProjectVersionKey = String.valueOf(newXProjectVersionId);
                  // Create the xProjectVersion update request
                  var updateDescriptionBuilder = CombinedScenarioXProjectVersionDescriptionBuilder.builder()
                     .setName(xProjectVersion.getValues().getName());
                  // Rebuilt the same way as for ADDED, so an update copies the name, plus dates
                  // and delta when the values are combined.
                  if (xProjectVersion.getValues() instanceof CombinedScenarioXProjectVersionDescription combinedValues) {
                     updateDescriptionBuilder
                        .setStartDate(combinedValues.getStartDate())
                        .setEndDate(combinedValues.getEndDate())
                        .setDelta(combinedValues.getDelta());
                  }
                  // The update targets only the one mapped id, with an empty list for the last
                  // argument.
                  BatchXProjectVersionUpdateRequest updateRequest = new BatchXProjectVersionUpdateRequest(
                     targetScenario,
                     List.of(updatedXProjectVersionKey),
                     updateDescriptionBuilder.build(),
                     new ArrayList<>()
                  );
                  scenarioXProjectVersionService.update(updateRequest);
                  break;
               case DELETED:
                  // Get the new xProjectVersion ID using the mapping
                  Long oldDeletedXProjectVersionId = Long.parseLong(xProjectVersion.getItemKey());
                  if (!xProjectVersionIdMapping.containsKey(oldDeletedXProjectVersionId)) {
                     log.error("xProjectVersion ID {} not found in mapping. Skipping delete", oldDeletedXProjectVersionId);
                     continue;
                  }
                  Long newDeletedXProjectVersionId = xProjectVersionIdMapping.get(oldDeletedXProjectVersionId);
                  String deletedXProjectVersionKey = String.valueOf(newDeletedXProjectVersionId);
                  // Create and execute the delete request
                  BatchXProjectVersionDeleteRequest deleteRequest = new BatchXProjectVersionDeleteRequest(
                     targetScenario,
                     List.of(deletedXProjectVersionKey),
                     new ArrayList<>()
                  );
                  // As with updates, the delete targets only the mapped id and passes an empty
                  // list for the last argument.
                  scenarioXProjectVersionService.delete(deleteRequest);
                  break;
            }
         } catch (Exception e) {
            log.error("Error while importing xProjectVersion {}. Skipping", xProjectVersion.getItemKey(), e);
         }
      }
      return scenarioXProjectVersionMappings;
   }

   /**
    * Replays version changes. Adds and updates rebuild the description from the source values,
    * with the cross-project reference rewritten by getXProjectVersionField; updates and deletes
    * use the source item key as stored.
    */
   private void importVersions(
      final DeepScenario sourceScenario,
      final Scenario targetScenario,
      final Map<String, String> scenarioXProjectVersionMappings,
      final Map<Long, Long> xProjectVersionIdMapping
   ) {
      for (ScenarioVersion version : sourceScenario.getVersions()) {
         try {
            switch (version.getScenarioType()) {
               case ADDED:
                  // Resolve the xProjectVersion reference through the mappings
                  ScenarioField<String> xProjectVersionField = getXProjectVersionField(version, scenarioXProjectVersionMappings, xProjectVersionIdMapping);
                  // Title, description, start date, delta and end date are copied as they are;
                  // only the cross-project field is rewritten.
                  ScenarioVersionDescription description = DefaultScenarioVersionDescriptionBuilder.builder()
                     .setTitle(version.getValues().getTitle())
                     .setDescription(version.getValues().getDescription())
                     .setStartDate(version.getValues().getStartDate())
                     .setDelta(version.getValues().getDelta())
                     .setEndDate(version.getValues().getEndDate())
                     .setXProjectVersion(xProjectVersionField)
                     .build();
                  // getProjectId() must have a value; an empty one throws from get(), and the
                  // catch logs and skips that version.
                  ScenarioVersionAddRequest addRequest = new ScenarioVersionAddRequest(
                     targetScenario,
                     version.getProjectId().get(),
                     description
                  );
                  scenarioVersionService.add(addRequest);
                  break;
               case UPDATED:
                  String updatedVersionKey = version.getItemKey();
                  ScenarioField<String> updatedXProjectVersionField = getXProjectVersionField(version, scenarioXProjectVersionMappings, xProjectVersionIdMapping);
                  ScenarioVersionDescription updateDescription = DefaultScenarioVersionDescriptionBuilder.builder()
                     .setTitle(version.getValues().getTitle())
                     .setDescription(version.getValues().getDescription())
                     .setStartDate(version.getValues().getStartDate())
                     .setDelta(version.getValues().getDelta())
                     .setEndDate(version.getValues().getEndDate())
                     .setXProjectVersion(updatedXProjectVersionField)
                     .build();
                  // One update description is applied to a one-element key list inside a single
                  // batch request.
                  scenarioVersionService.update(
                     new BatchVersionUpdateRequest(
                        targetScenario, List.of(new BatchVersionUpdateDescription(updateDescription, List.of(updatedVersionKey)))));
                  break;
               case DELETED:
                  String deletedVersionKey = version.getItemKey();
                  BatchScenarioItemDeleteRequest deleteRequest = new DefaultBatchScenarioItemDeleteRequest(targetScenario, List.of(deletedVersionKey));
                  scenarioVersionService.delete(deleteRequest);
                  break;
            }
         } catch (Exception e) {
            log.error("Error while importing version {}. Skipping", version.getItemKey(), e);
         }
      }
   }

   /**
    * Rewrites a version's cross-project reference for the target plan. For example, "42" accepted
    * by isRealId with xProjectVersionIdMapping {42→97} gives a changed field "97"; a key found
    * among entries added by importXProjectVersions gives the new key; no value, or a key neither
    * map knows, gives an unchanged field.
    */
   private ScenarioField<String> getXProjectVersionField(final ScenarioVersion version, final Map<String, String> scenarioXProjectVersionMappings, final Map<Long, Long> xProjectVersionIdMapping) throws DataValidationException {
      if (version.getValues().getXProjectVersion().getValue().isEmpty()) {
         return ScenarioField.createUnchanged();
      }
      String oldXProjectVersionKey = version.getValues().getXProjectVersion().getValue().get();
      // Keys accepted by isRealId are parsed as numbers and resolved through the id map; all
      // others are looked up among the keys added by importXProjectVersions.
      if (ScenarioEntityUtil.isRealId(oldXProjectVersionKey)) {
         Long oldXProjectVersionId = Long.parseLong(oldXProjectVersionKey);
         Long newXProjectVersionId = xProjectVersionIdMapping.get(oldXProjectVersionId);
         if (newXProjectVersionId != null) {
            return ScenarioField.createChanged(String.valueOf(newXProjectVersionId));
         }
      } else {
            String mappedScenarioXProjectVersionKey = scenarioXProjectVersionMappings.get(oldXProjectVersionKey);
            if (mappedScenarioXProjectVersionKey != null) {
               return ScenarioField.createChanged(mappedScenarioXProjectVersionKey);
            }
      }
      // Reached only when the applicable lookup misses; logged at debug level, so the version
      // still imports with an unchanged field.
      log.debug("xProjectVersion key {} not found in mappings. Keeping unchanged.", oldXProjectVersionKey);
      return ScenarioField.createUnchanged();
   }

   /**
    * Audits a scenario that threw during import, under its own summary key.
    */
   private void logScenarioImportError(final long planId, final long scenarioId) {
      String auditSummaryKey = "rm.jpo.audit.event.import.error.scenario.title";
      logImportObjectError(auditSummaryKey, planId, scenarioId);
   }

   /**
    * Audits a scenario skipped because its source plan id had no entry in planIdMapping.
    */
   private void logPlanIdNotFoundError(final long planId, final long scenarioId) {
      String auditSummaryKey = "rm.jpo.audit.event.import.error.scenario.plan.not.found.title";
      logImportObjectError(auditSummaryKey, planId, scenarioId);
   }

   /**
    * Both scenario-level audit entries share this layout: source scenario id, then source plan id,
    * each converted to a string attribute.
    */
   private void logImportObjectError(final String auditSummaryKey, final long planId, final long scenarioId) {
      AuditAttribute scenarioIdAttribute = AuditAttribute
        .fromI18nKeys(
           "rm.jpo.audit.event.attribute.source.scenario.id",
           String.valueOf(scenarioId)
        )
        .build();
      AuditAttribute planIdAttribute = AuditAttribute
              .fromI18nKeys(
                      "rm.jpo.audit.event.attribute.source.plan.id",
                      String.valueOf(planId)
              )
              .build();
      auditHelper.logImportObjectError(auditSummaryKey, List.of(scenarioIdAttribute, planIdAttribute));
   }

   /**
    * Audits a failed team with its source item key and title, as two attributes in that order.
    */
   private void logTeamImportError(final String teamId, final String teamName) {
      String auditSummaryKey = "rm.jpo.audit.event.import.error.scenario.team.title";
      AuditAttribute teamIdAttribute = AuditAttribute
              .fromI18nKeys(
                      "rm.jpo.audit.event.attribute.source.team.id",
                      teamId
              )
              .build();
      AuditAttribute teamNameAttribute = AuditAttribute
              .fromI18nKeys(
                      "rm.jpo.audit.event.attribute.source.team.name",
                      teamName
              )
              .build();
      auditHelper.logImportObjectError(auditSummaryKey, List.of(teamIdAttribute, teamNameAttribute));
   }

   /**
    * Resource failures carry only the source item key, since no other resource value is read for
    * the audit entry.
    */
   private void logResourceImportError(final String resourceId) {
      String auditSummaryKey = "rm.jpo.audit.event.import.error.scenario.resource.title";
      AuditAttribute resourceIdAttribute = AuditAttribute
              .fromI18nKeys(
                      "rm.jpo.audit.event.attribute.source.resource.id",
                      resourceId
              )
              .build();
      auditHelper.logImportObjectError(auditSummaryKey, List.of(resourceIdAttribute));
   }
}
