/*
 * Runs the plan service against a host started once for the whole class. Service beans come from
 * the host's context, and the signed-in user is switched through the authentication context. Tests
 * create plans through a shared request builder with one project source. They then check the
 * results through the service, the issue source persistence, the team service and the issue
 * properties. The host and its data outlive each test, so tests compare against counts and ids
 * they read themselves rather than fixed totals. Each test starts signed in as alice.
 */
package com.atlassian.rm.jpo.core.plan;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.standin.HostData;
import com.atlassian.jira.standin.HostLauncher;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.basics.validation.RequestValidationException;
import com.atlassian.rm.common.core.NullableField;
import com.atlassian.rm.common.env.issues.CollectionIssueProperty;
import com.atlassian.rm.common.env.issues.EnvironmentIssuePropertyService;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.api.permissions.data.Permission;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceType;
import com.atlassian.rm.jpo.basics.issuesource.Source;
import com.atlassian.rm.jpo.core.issuesource.CreateIssueSourceRequest;
import com.atlassian.rm.jpo.core.issuesource.IssueSourcePersistence;
import com.atlassian.rm.jpo.core.issuesource.UpdateIssueSourceRequest;
import com.atlassian.rm.jpo.core.permissions.data.PermissionAssignment;
import com.atlassian.rm.jpo.core.plan.data.DeepPlan;
import com.atlassian.rm.jpo.core.plan.data.PlanningUnit;
import com.atlassian.rm.jpo.core.plan.data.ProgramPlan;
import com.atlassian.rm.jpo.core.plan.jobs.PlanCreationJobExecutor;
import com.atlassian.rm.jpo.core.plan.jobs.PlanRestructureJobExecutor;
import com.atlassian.rm.jpo.core.planteam.data.CreatePlanTeamRequest;
import com.atlassian.rm.jpo.core.program.PlanPermissionDeniedException;
import com.atlassian.rm.jpo.core.program.ProgramPersistence;
import com.atlassian.rm.jpo.core.version.data.OrderKeyAwareVersion;
import com.atlassian.rm.jpo.env.customfields.CustomField;
import com.atlassian.rm.jpo.env.permissions.PermissionHolder;
import com.atlassian.rm.jpo.env.permissions.PermissionHolderType;
import com.atlassian.rm.jpo.env.teams.EnvironmentTeamService;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DefaultPlanServiceTest
{
    /**
     * Project ids, written as strings into project issue sources.
     */
    private static final long DEMO = 10000L;
    private static final long OPS = 10001L;

    /**
     * Started once in startHost and shared by every test, so plans and teams made by one test stay
     * visible to later ones; bean() needs it set.
     */
    private static HostLauncher host;
    /**
     * Plan service resolved once from the host's context and reused by every test.
     */
    private static PlanService plans;

    @BeforeAll
    static void startHost() throws Exception
    {
        host = HostLauncher.start();
        plans = host.context().getBean(PlanService.class);
    }

    @AfterAll
    static void stopHost()
    {
        host.stop();
    }

    /**
     * Tests that switch to bob or admin leave that user signed in, so each test resets to alice
     * first.
     */
    @BeforeEach
    void signInAlice()
    {
        signIn("alice");
    }

    @Test
    void createsReadsChangesAndDeletesAPlanWithItsIssueSources() throws Exception
    {
        // The program row is written directly through ProgramPersistence inside a DatabaseProvider
        // connection, and run hands back the new program id.
        final long programId = bean(DatabaseProvider.class).run(connection ->
                bean(ProgramPersistence.class).create(connection, "Roadmap", "alice", Optional.empty()));
        // One request sets every exclusion plus two team requests: the first names existing team
        // 7, the second has no team id but a title, so a new team called Platform is created
        // (checked below).
        final long planId = plans.createPlan(planRequest("Checkout")
                .setProgramId(Optional.of(programId))
                .setExcludedVersions(Set.of(10000L))
                .setExcludedIssueTypes(Optional.of(Set.of(10003L)))
                .setExcludedStatuses(Optional.of(Set.of(10001L)))
                .setExcludedStatusCategories(Optional.of(Set.of(3L)))
                .setExcludedIssues(List.of(10002L))
                .setPlanTeamRequests(Optional.of(List.of(CreatePlanTeamRequest.createRequest(Optional.of(7L), Optional.empty(),
                        Optional.empty(), Optional.of("Scrum"), Optional.of(20.0), Optional.empty(), Optional.of(14L), Optional.of(1L)),
                        CreatePlanTeamRequest.createRequest(Optional.empty(), Optional.of("Platform"), Optional.empty(), Optional.empty(),
                                Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty()))))
                .build());

        // orElseThrow fails the test if the new plan cannot be read back.
        DeepPlan plan = plans.getPlan(planId).orElseThrow();
        final IssueSource source = plan.getIssueSources().get(0);
        assertEquals(Optional.of("Checkout"), plan.getTitle());
        // The single source keeps its type and stores the project id as a string, DEMO becoming
        // "10000".
        assertEquals(List.of(IssueSourceType.Project, String.valueOf(DEMO)), List.of(source.getType(), source.getValue()));
        assertEquals(List.of(Set.of(10000L), Set.of(10003L), Set.of(10001L), Set.of(3L)), List.of(plan.getExcludedVersions(),
                plan.getExcludedIssueTypes(), plan.getExcludedStatuses(), plan.getExcludedStatusCategories()));
        // The first team keeps team id 7 and is tied to the id of the source created from the
        // description under key 1L.
        assertEquals(List.of(7L, source.getId()), List.of(plan.getPlanTeams().get(0).getTeamId(), plan.getPlanTeams().get(0).getIssueSource().get()));
        final long newTeamId = plan.getPlanTeams().get(1).getTeamId();
        assertEquals("Platform", bean(EnvironmentTeamService.class).getTeams(Set.of(newTeamId)).get(newTeamId).getTitle());
        // Excluded issues are not read from the plan but from the EXCLUDE_FROM_PLAN issue
        // property, keyed by plan id.
        assertEquals(Set.of(10002L), excludedIssues(planId));
        assertEquals(Set.of(planId), plans.getPlansByProgramId(programId).stream().map(p -> p.getId()).collect(Collectors.toSet()));
        // The only program plan must not be read-only for alice, who created it.
        final Set<ProgramPlan> programPlans = plans.getProgramPlans(programId, Optional::empty);
        assertEquals(List.of(planId, false), List.of(programPlans.iterator().next().getId(), programPlans.iterator().next().isReadOnly()));
        // Versions come from the plan's DEMO project source as seen by alice; admin sees more (see
        // the version test).
        assertEquals(Set.of(10000L, 10001L), versions(planId));
        assertFalse(plans.hasClassicPlans());

        // count is read first because earlier tests may already have created plans; the async
        // creation must raise it by exactly one.
        final long count = plans.count();
        final String job = plans.createPlanAsync(planRequest("Second").build());
        // createPlanAsync returns a job key; the creation executor maps it to a future, which is
        // awaited for up to 10 seconds and yields the new plan id.
        final long secondId = bean(PlanCreationJobExecutor.class).get(job).orElseThrow().get(10, TimeUnit.SECONDS);
        assertEquals(count + 1, plans.count());
        assertTrue(plans.getAllPlanIds().containsAll(Set.of(planId, secondId)));
        // With the arguments count + 1 and 1, findAll returns only the plan just created.
        assertEquals(List.of(secondId), plans.findAll((int) count + 1, 1).stream().map(DeepPlan::getId).toList());
        // The set form of exists returns only the ids that exist, so -1 is dropped.
        assertEquals(Set.of(planId, secondId), plans.exists(Set.of(planId, secondId, -1L)));

        // Only fields given as NullableField values change; the baseline start field is passed as
        // a custom field key string.
        plans.updatePlan(new UpdatePlanRequest.Builder().setId(planId).setTitle(Optional.of(NullableField.withValue("Renamed")))
                .setBaselineStartFieldId(Optional.of(NullableField.withValue("customfield_10102"))).build());
        plan = plans.getPlan(planId).orElseThrow();
        // The key string customfield_10102 is read back as the numeric field id 10102.
        assertEquals(List.of(Optional.of("Renamed"), 10102L), List.of(plan.getTitle(), plan.getBaselineStartField().orElseThrow().getKey()));
        assertEquals(List.of(10102L), plans.getAvailableConfigurableDateFields(planId).stream().map(CustomField::getId).toList());

        // Multi-scenario is switched on, then off; getMultiScenarioEnabled follows each change and
        // disableMultiScenario returns true here.
        plans.enableMultiScenario(new EnableMultiScenarioRequest(planId, 1L, NullableField.withValue("Main"), NullableField.empty()));
        assertEquals(Optional.of(true), plans.getPlan(planId).orElseThrow().getMultiScenarioEnabled());
        assertTrue(plans.disableMultiScenario(planId, 1L));
        assertEquals(Optional.of(false), plans.getPlan(planId).orElseThrow().getMultiScenarioEnabled());

        // The restructure removes the original source by id and adds an OPS project source under
        // description key 1L; it runs as a job awaited like plan creation.
        final String restructure = plans.restructurePlanAsync(new RestructurePlanRequest(planId, Set.of(source.getId()),
                Map.of(1L, new Source(IssueSourceType.Project, String.valueOf(OPS)))));
        bean(PlanRestructureJobExecutor.class).get(restructure).orElseThrow().get(10, TimeUnit.SECONDS);
        plan = plans.getPlan(planId).orElseThrow();
        assertEquals(List.of(String.valueOf(OPS)), plan.getIssueSources().stream().map(IssueSource::getValue).toList());
        // The first team was tied to the removed source, so its issue source becomes empty rather
        // than pointing at the new one.
        assertEquals(Optional.empty(), plan.getPlanTeams().get(0).getIssueSource());

        final IssueSourcePersistence sources = bean(IssueSourcePersistence.class);
        final long sourceId = plan.getIssueSources().get(0).getId();
        // DatabaseProvider.run expects a result, so the lambda returns null after the update.
        bean(DatabaseProvider.class).run(connection -> {
            sources.updateIssueSource(new UpdateIssueSourceRequest(sourceId, Optional.of(NullableField.withValue(0.5))), connection);
            return null;
        });
        // The conversion factor set through the persistence is read back through getForIds for
        // this plan.
        assertEquals(Optional.of(0.5), sources.getForIds(planId, List.of(sourceId)).get(0).getConversionFactor());
        // Looking up by program finds the one source of the program's only plan.
        assertEquals(1, sources.getIssueSourcesByProgramId(programId, Optional::empty).size());
        // A filter source is created, read and deleted straight through the persistence, outside
        // the plan service.
        final long filterSourceId = sources.create(new CreateIssueSourceRequest(planId, IssueSourceType.Filter, "10000"));
        assertEquals(IssueSourceType.Filter, sources.get(filterSourceId).orElseThrow().getType());
        assertTrue(sources.delete(filterSourceId));

        // Deleting the plan also clears its excluded-issue property, its issue sources and the
        // team created with it.
        assertTrue(plans.deletePlan(planId));
        assertEquals(Set.of(), excludedIssues(planId));
        assertFalse(plans.exists(planId));
        assertEquals(List.of(), sources.getIssueSourcesByPlanId(planId));
        assertEquals(Map.of(), bean(EnvironmentTeamService.class).getTeams(Set.of(newTeamId)));
    }

    @Test
    void refusesAPlanToAUserWithoutViewPermission() throws Exception
    {
        // The only permission entry grants EDIT to alice, so bob has none.
        final long planId = plans.createPlan(planRequest("Private")
                .setPermissions(Optional.of(List.of(new PermissionAssignment(new PermissionHolder(PermissionHolderType.USER, "alice"),
                        Permission.EDIT))))
                .build());

        // For bob the plan is hidden three ways: getPlan throws, while exists and findAll simply
        // leave it out.
        signIn("bob");
        assertThrows(PlanPermissionDeniedException.class, () -> plans.getPlan(planId));
        assertFalse(plans.exists(planId));
        assertEquals(Set.of(), plans.findAll(Set.of(planId)));

        // Switching back shows that the refusal depends on the signed-in user.
        signIn("alice");
        assertTrue(plans.getPlan(planId).isPresent());
    }

    @Test
    void findsTheIssueSourcesOfEachPlanWhenAnotherPlanHasNone() throws Exception
    {
        final long emptyId = plans.createPlan(planRequest("Empty").build());
        final long fullId = plans.createPlan(planRequest("Full").build());
        // Removing the one source of the first plan leaves a plan with no issue sources.
        bean(IssueSourcePersistence.class).delete(plans.getPlan(emptyId).orElseThrow().getIssueSources().get(0).getId());
        // findAll over both plans must give the empty plan zero sources and the other plan its one
        // source, without dropping the empty plan or mixing sources between plans.
        assertEquals(Map.of(emptyId, 0, fullId, 1), plans.findAll(Set.of(emptyId, fullId)).stream()
                .collect(Collectors.toMap(DeepPlan::getId, plan -> plan.getIssueSources().size())));
    }

    @Test
    void listsTheVersionsOfTheBrowsableProjectsOfProjectAndBoardSources() throws Exception
    {
        // setSourceDescriptions replaces the single DEMO source from planRequest; sources are
        // keyed by description key.
        final long projectsPlan = plans.createPlan(planRequest("Projects").setSourceDescriptions(Map.of(
                1L, new Source(IssueSourceType.Project, String.valueOf(DEMO)), 2L, new Source(IssueSourceType.Project, String.valueOf(OPS)))).build());
        final long boardPlan = plans.createPlan(planRequest("Board").setSourceDescriptions(Map.of(1L, new Source(IssueSourceType.Board, "1"))).build());
        final long unknownBoardPlan = plans.createPlan(planRequest("No board")
                .setSourceDescriptions(Map.of(1L, new Source(IssueSourceType.Board, "99"))).build());
        // For alice, two project sources and board 1 give the same two versions, while unknown
        // board 99 gives none instead of failing.
        assertEquals(List.of(Set.of(10000L, 10001L), Set.of(10000L, 10001L), Set.of()),
                List.of(versions(projectsPlan), versions(boardPlan), versions(unknownBoardPlan)));

        // admin sees version 10002 as well, so the listed versions depend on the signed-in user.
        signIn("admin");
        assertEquals(List.of(Set.of(10000L, 10001L, 10002L), Set.of(10000L, 10001L, 10002L)), List.of(versions(projectsPlan), versions(boardPlan)));
    }

    @Test
    void rejectsABadPlanRequest() throws Exception
    {
        // The builder validates itself: a negative heuristic threshold throws at build, before the
        // service is reached.
        assertThrows(DataValidationException.class, () -> planRequest("Bad").setHeuristicThreshold(Optional.of(-1)).build());

        final long planId = plans.createPlan(planRequest("Baselines").build());
        // Using the same custom field for baseline start and end is refused.
        assertThrows(RequestValidationException.class, () -> plans.updatePlan(new UpdatePlanRequest.Builder().setId(planId)
                .setBaselineStartFieldId(Optional.of(NullableField.withValue("customfield_10102")))
                .setBaselineEndFieldId(Optional.of(NullableField.withValue("customfield_10102"))).build()));
        // A field key the host does not know is refused as well.
        assertThrows(RequestValidationException.class, () -> plans.updatePlan(new UpdatePlanRequest.Builder().setId(planId)
                .setBaselineStartFieldId(Optional.of(NullableField.withValue("customfield_99999"))).build()));
    }

    /**
     * Base request for all tests: title, story points and one DEMO project source under
     * description key 1L; callers may override any setting before build.
     */
    private static CreatePlanRequestBuilder planRequest(final String title)
    {
        return CreatePlanRequestBuilder.builder()
                .setTitle(Optional.of(title))
                .setPlanningUnit(PlanningUnit.StoryPoints)
                .setSourceDescriptions(Map.of(1L, new Source(IssueSourceType.Project, String.valueOf(DEMO))));
    }

    /**
     * Plan versions reduced to their ids for set comparison; the result depends on who is signed
     * in.
     */
    private static Set<Long> versions(final long planId) throws Exception
    {
        return plans.getPlanVersions(planId).stream().map(OrderKeyAwareVersion::getId).collect(Collectors.toSet());
    }

    /**
     * Ids of the issues marked as excluded from the given plan, read through the issue property
     * service.
     */
    private static Set<Long> excludedIssues(final long planId)
    {
        return bean(EnvironmentIssuePropertyService.class).findIssueIds(CollectionIssueProperty.EXCLUDE_FROM_PLAN, planId);
    }

    /**
     * Looks the user up in the host data, failing if the name is unknown, and makes them the
     * logged-in user for later service calls.
     */
    private static void signIn(final String name)
    {
        bean(JiraAuthenticationContext.class).setLoggedInUser(new ApplicationUser(bean(HostData.class).user(name).orElseThrow()));
    }

    /**
     * Resolves any bean from the shared host; only valid after startHost.
     */
    private static <T> T bean(final Class<T> type)
    {
        return host.context().getBean(type);
    }
}
