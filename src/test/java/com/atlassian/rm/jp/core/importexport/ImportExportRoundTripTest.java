/*
 * Builds a plan with a shareable team, a scenario, a program and a saved view on one in-memory
 * host and exports it twice. It then starts new hosts on differently seeded databases and imports
 * an export into each. The static setup fills the shared fields first and second, which both tests
 * only read. The start helper sets the database URL, seed and port as system properties before
 * each launch, and restoreSettings clears them once all tests have run. One test checks that ids,
 * user keys and saved-view filter values are rewritten to the target host's values; the other
 * drops a table so one import section fails, then checks that the failure is audited while plans
 * and programs still import.
 */
package com.atlassian.rm.jp.core.importexport;

import com.atlassian.audit.api.AuditService;
import com.atlassian.audit.entity.AuditEvent;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.standin.HostData;
import com.atlassian.jira.standin.HostLauncher;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.rm.jp.core.importexport.data.CombinedImportExportData;
import com.atlassian.rm.jp.core.importexport.exporters.CombinedExportService;
import com.atlassian.rm.jp.core.importexport.importers.CombinedImportService;
import com.atlassian.rm.jp.core.importexport.transformers.JiraDataTransformerService;
import com.atlassian.rm.jpo.api.permissions.data.Permission;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.bridges.teams.api.persons.JiraUser;
import com.atlassian.rm.jpo.bridges.teams.api.persons.PersonDescriptionBuilder;
import com.atlassian.rm.jpo.bridges.teams.api.teams.CreateTeamRequestBuilder;
import com.atlassian.rm.jpo.bridges.teams.api.teams.DeepTeam;
import com.atlassian.rm.jpo.bridges.teams.api.teams.TeamServiceBridge;
import com.atlassian.rm.jpo.core.customfields.CustomFieldValueTransformer;
import com.atlassian.rm.jpo.core.issuesource.data.DefaultIssueSource;
import com.atlassian.rm.jpo.core.permissions.PlanPermissionService;
import com.atlassian.rm.jpo.core.permissions.data.PermissionAssignment;
import com.atlassian.rm.jpo.core.plan.CreatePlanRequestBuilder;
import com.atlassian.rm.jpo.core.plan.PlanPersistence;
import com.atlassian.rm.jpo.core.plan.PlanService;
import com.atlassian.rm.jpo.core.plan.data.DeepPlan;
import com.atlassian.rm.jpo.core.plan.data.PlanningUnit;
import com.atlassian.rm.jpo.core.planteam.data.CreatePlanTeamRequest;
import com.atlassian.rm.jpo.core.program.CreateProgramRequest;
import com.atlassian.rm.jpo.core.program.ProgramService;
import com.atlassian.rm.jpo.core.program.data.Program;
import com.atlassian.rm.jpo.core.savedview.SavedViewService;
import com.atlassian.rm.jpo.core.savedview.data.PlanSavedViewCreateRequest;
import com.atlassian.rm.jpo.core.savedview.data.SavedView;
import com.atlassian.rm.jpo.core.scenario.CreateScenarioRequest;
import com.atlassian.rm.jpo.core.scenario.DefaultFullScenarioService;
import com.atlassian.rm.jpo.core.scenario.ScenarioService;
import com.atlassian.rm.jpo.core.scenario.data.DeepScenario;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.atlassian.rm.jpo.core.scenario.issue.BatchScenarioIssueUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.issue.ScenarioIssueUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.issue.data.ScenarioIssue;
import com.atlassian.rm.jpo.core.scenario.issue.data.ScenarioIssueDescription;
import com.atlassian.rm.jpo.core.scenario.resource.ScenarioResourceService;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResourceAddRequest;
import com.atlassian.rm.jpo.core.scenario.resource.data.DefaultScenarioResourceDescription;
import com.atlassian.rm.jpo.env.permissions.PermissionHolder;
import com.atlassian.rm.jpo.env.permissions.PermissionHolderType;
import com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario.GsonScenarioExportData;
import com.atlassian.rm.jpo.rest.service.importexport.Gson.Team.GsonTeamExportData;
import com.atlassian.rm.teams.api.resource.CreatePersonAndResourceRequest;
import com.atlassian.rm.teams.api.resource.data.DefaultFullResourceDescriptionBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Exports the data of one host and imports it into an empty database of another whose ids differ (the seed of
 * src/test/resources/importexport): DEMO is project 20000 there, DEMO-2 issue 30001, version 2.0 is 40001 and alice's
 * user key is alice-b.
 */
class ImportExportRoundTripTest
{
    /**
     * Keys of the saved view's filter map; they build both the preferences JSON that is exported
     * and the string expected after import, where the team id, project id and user key under them
     * must be rewritten.
     */
    private static final String TEAM_FILTER = "state.domain.view-settings.filters.TEAM_FILTER_ID";
    private static final String PROJECT_FILTER = "state.domain.view-settings.filters.PROJECT_FILTER_ID";
    private static final String ASSIGNEE_FILTER = "state.domain.view-settings.filters.ASSIGNEE_FILTER_ID";
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * Both exports are taken from the same source host one after the other, so each test gets its
     * own export object: the first goes to the full import, the second to the import with a
     * failing section.
     */
    private static CombinedImportExportData first;
    private static CombinedImportExportData second;

    /**
     * JUnit runs this once before any test, so both tests can rely on first and second being set.
     */
    @BeforeAll
    static void exportFromTheFirstHost() throws Exception
    {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory H2 database alive even while no connection
        // is open; the target hosts use other names, so they start with separate data.
        final HostLauncher host = start("jdbc:h2:mem:exportsource;DB_CLOSE_DELAY=-1", "stubs/data/seed.json");
        try
        {
            final TeamServiceBridge teams = bean(host, TeamServiceBridge.class);
            // The team id is reused by the person, the plan team, the scenario resource and the
            // saved-view filter, so every one of those references must follow the team to its new
            // id on import.
            final long teamId = teams.createTeam(new CreateTeamRequestBuilder().setTitle("Payments").setShareable(true).build());
            // Puts alice on the team at 30 weekly hours; after import the person must carry the
            // user key alice-b and still have 30.0 hours.
            bean(host, com.atlassian.rm.teams.api.resource.ResourceService.class).createPersonAndResource(new CreatePersonAndResourceRequest(teamId,
                    new PersonDescriptionBuilder().setJiraUserId(Optional.of("alice")).build(),
                    DefaultFullResourceDescriptionBuilder.builder().setWeeklyHours(Optional.of(30.0)).build()));
            // Source project 10000, excluded version 10001 and alice's EDIT permission are the
            // values the import test expects back as 20000, 40001 and alice-b; the plan team is
            // set to Kanban.
            final long planId = bean(host, PlanService.class).createPlan(CreatePlanRequestBuilder.builder().setTitle(Optional.of("Checkout"))
                    .setPlanningUnit(PlanningUnit.StoryPoints).setExcludedVersions(Set.of(10001L))
                    .setPermissions(Optional.of(List.of(new PermissionAssignment(new PermissionHolder(PermissionHolderType.USER, "alice"), Permission.EDIT))))
                    .setSourceDescriptions(Map.of(1L, DefaultIssueSource.create(0, "10000", null, "Project", Optional.empty())))
                    .setPlanTeamRequests(Optional.of(List.of(CreatePlanTeamRequest.createRequest(Optional.of(teamId), Optional.empty(),
                            Optional.empty(), Optional.of("Kanban"), Optional.empty(), Optional.empty(), Optional.empty(), Optional.of(1L)))))
                    .build());
            final Scenario scenario = bean(host, ScenarioService.class).createScenario(CreateScenarioRequest.create(planId, Optional.of("What if"),
                    Optional.empty(), Optional.empty()));
            // Changes the summary of issue 10001 and changes its due date to null; the import test
            // reads that null change as a deleted due date.
            bean(host, ScenarioService.class).update(new BatchScenarioIssueUpdateRequest(scenario, List.of(new ScenarioIssueUpdateRequest(
                    List.of("10001"), new ScenarioIssueDescription().setSummary(ScenarioField.createChanged("Card payments v2")).setDueDate(ScenarioField.createChanged(null))))));
            // The scenario resource is keyed by the team id as a string and changes only weekly
            // hours to 20.0, leaving the other three fields unchanged.
            bean(host, ScenarioResourceService.class).addResource(new ScenarioResourceAddRequest(scenario, String.valueOf(teamId),
                    new DefaultScenarioResourceDescription(ScenarioField.createChanged(20.0), ScenarioField.createUnchanged(), ScenarioField.createUnchanged(),
                            ScenarioField.createUnchanged()), Optional.empty(), Optional.of("admin")));
            bean(host, ProgramService.class).create(new CreateProgramRequest(Optional.of("Portfolio"), "alice", Optional.empty(), Set.of(planId), true));
            // The stored preferences contain spaces after colons, but the expected string after
            // import has none, so the comparison is against preferences as they come back from the
            // target host.
            bean(host, SavedViewService.class).createSavedView(new PlanSavedViewCreateRequest(planId, "Team view",
                    "{\"filtersV0\": {\"" + TEAM_FILTER + "\": {\"value\": [\"" + teamId + "\"]}, \"" + PROJECT_FILTER + "\": {\"value\": [10000]}, \""
                            + ASSIGNEE_FILTER + "\": {\"value\": [\"alice\"]}}}", true, Optional.of("admin")));
            first = bean(host, CombinedExportService.class).exportData();
            second = bean(host, CombinedExportService.class).exportData();
        }
        finally
        {
            // Stopping in finally means a failure during setup still shuts the source host down.
            host.stop();
        }
    }

    /**
     * Clears the properties so later test classes in the same JVM do not start hosts with this
     * class's database or seed.
     */
    @AfterAll
    static void restoreSettings()
    {
        System.clearProperty("plugin.db.url");
        System.clearProperty("host.seed");
        System.clearProperty("host.port");
    }

    @Test
    void importsPlansTeamsScenariosProgramsAndViewsUnderTheNewHostsIds() throws Exception
    {
        // The seed-b file gives this host different project, issue, version and user ids, so the
        // import must remap every reference.
        final HostLauncher host = start("jdbc:h2:mem:importtarget;DB_CLOSE_DELAY=-1", "src/test/resources/importexport/seed-b.json");
        try
        {
            // Only teams and scenarios go through the Gson round trip; scenario conversion needs
            // the target host's CustomFieldValueTransformer, and every other section is passed on
            // as exported.
            final CombinedImportExportData data = new CombinedImportExportData(
                    GSON.fromJson(GSON.toJson(new GsonTeamExportData(first.teams())), GsonTeamExportData.class).toTeamExportData(), first.plans(),
                    first.planVersions(), first.crossProjectReleases(), GSON.fromJson(GSON.toJson(new GsonScenarioExportData(first.scenarios())),
                    GsonScenarioExportData.class).toScenarioExportData(bean(host, CustomFieldValueTransformer.class)), first.pluginPermissions(),
                    first.customFieldData(), first.programData(), first.savedViews(), first.jira());
            // Maps source issue ids to target ids; the changed issue 10001 is the only entry and
            // becomes 30001, and this map is handed to importData.
            final Map<Long, Long> issueIds = bean(host, JiraDataTransformerService.class).transformData(data);
            assertEquals(Map.of(10001L, 30001L), issueIds);
            bean(host, CombinedImportService.class).importData(data, issueIds);

            final PlanService plans = bean(host, PlanService.class);
            // The target database started empty, so the first plan found is the imported one.
            final DeepPlan plan = plans.findAllWithoutPermissionChecks(plans.getAllPlanIds()).iterator().next();
            // Grouping the values in one list makes a failure report all three: the title, project
            // 10000 now 20000, and version 10001 now 40001.
            assertEquals(List.of(Optional.of("Checkout"), "20000", Set.of(40001L)), List.of(plan.getTitle(), plan.getIssueSources().get(0).getValue(),
                    plan.getExcludedVersions()));
            assertEquals(Set.of(Permission.EDIT), bean(host, PlanPermissionService.class).getPermissions(plan.getId())
                    .getPermissions(new PermissionHolder(PermissionHolderType.USER, "alice-b")));

            // The plan team now points to the team's new id, which the remaining assertions use to
            // check the team, the scenario resource and the view filter.
            final long teamId = plan.getPlanTeams().get(0).getTeamId();
            final DeepTeam team = bean(host, TeamServiceBridge.class).getDeepTeams(Set.of(teamId)).get(teamId);
            assertEquals(List.of("Payments", Optional.of("alice-b"), Optional.of(30.0)), List.of(team.getTitle(),
                    team.getResources().get(0).getPerson().getJiraUser().map(JiraUser::getJiraUserId), team.getResources().get(0).getWeeklyHours()));
            assertEquals("Kanban", plan.getPlanTeams().get(0).getSchedulingMode().name());

            final DeepScenario scenario = bean(host, DefaultFullScenarioService.class).getAllForPlan(plan.getId()).iterator().next();
            final ScenarioIssue change = scenario.getIssues().get(0);
            // The scenario issue key moves from 10001 to 30001, and the due date changed to null
            // reports isDeleted as true.
            assertEquals(List.of(Optional.of("What if"), "30001", Optional.of("Card payments v2"), true), List.of(scenario.getTitle(), change.getItemKey(),
                    change.getDescription().getSummary().getValue(), change.getDescription().getDueDate().isDeleted()));
            assertEquals(List.of(Optional.of(String.valueOf(teamId)), Optional.of(20.0)), List.of(scenario.getResources().get(0).getTeamItemKey(),
                    scenario.getResources().get(0).getWeeklyHours().getValue()));

            final Program program = bean(host, ProgramService.class).getAllPrograms().get(0);
            // The program's owner becomes alice-b, and its plan membership is read back through
            // PlanPersistence using the imported plan's new id.
            assertEquals(List.of(Optional.of("Portfolio"), "alice-b", Set.of(plan.getId())), List.of(program.getTitle(), program.getOwner(),
                    bean(host, PlanPersistence.class).getPlanIdsByProgramId(program.getId())));

            final SavedView view = bean(host, SavedViewService.class).getAllSavedViews().get(0);
            assertEquals(plan.getId(), view.getSubjectId());
            // All three filter values are rewritten: the team id to its new value, project 10000
            // to 20000, and alice to alice-b.
            assertEquals("{\"filtersV0\":{\"" + TEAM_FILTER + "\":{\"value\":[\"" + teamId + "\"]},\"" + PROJECT_FILTER + "\":{\"value\":[20000]},\""
                    + ASSIGNEE_FILTER + "\":{\"value\":[\"alice-b\"]}}}", view.getPreferences());
        }
        finally
        {
            host.stop();
        }
    }

    @Test
    void aFailingSectionIsAuditedWhileTheOthersImport() throws Exception
    {
        final HostLauncher host = start("jdbc:h2:mem:importbroken;DB_CLOSE_DELAY=-1", "src/test/resources/importexport/seed-b.json");
        try
        {
            // Connects to the same in-memory database the host uses, reading back the URL that
            // start stored in the system property.
            try (Connection connection = DriverManager.getConnection(System.getProperty("plugin.db.url")))
            {
                // Dropping SAVED_VIEW makes only the saved-view section of the import fail.
                connection.createStatement().execute("DROP TABLE SAVED_VIEW");
            }
            bean(host, CombinedImportService.class).importData(second, bean(host, JiraDataTransformerService.class).transformData(second));

            final List<AuditEvent> events = bean(host, AuditService.class).getEvents();
            // The failure must appear as an audit event with the saved-views key and the view
            // title as its first attribute; events::toString supplies the failure message.
            assertTrue(events.stream().anyMatch(event -> event.summaryI18nKey().equals("rm.jpo.audit.event.import.error.portfolio.savedviews.title")
                    && event.attributes().get(0).getValue().equals("Team view")), events::toString);
            // One plan and one program show that the other sections still imported despite the
            // saved-view failure.
            assertEquals(1, bean(host, PlanService.class).getAllPlanIds().size());
            assertEquals(1, bean(host, ProgramService.class).getAllPrograms().size());
        }
        finally
        {
            host.stop();
        }
    }

    private static HostLauncher start(final String databaseUrl, final String seed) throws Exception
    {
        System.setProperty("plugin.db.url", databaseUrl);
        System.setProperty("host.seed", seed);
        System.setProperty("host.port", "0");
        final HostLauncher host = HostLauncher.start();
        // Logs in the seed's admin user so later service calls run as that user; orElseThrow stops
        // startup if the seed has no admin.
        bean(host, JiraAuthenticationContext.class).setLoggedInUser(new ApplicationUser(bean(host, HostData.class).user("admin").orElseThrow()));
        return host;
    }

    private static <T> T bean(final HostLauncher host, final Class<T> type)
    {
        return host.context().getBean(type);
    }
}
