/*
 * Exercises the Lucene-backed issue loading service against the seeded host: loading a plan's
 * issues with scenario changes merged in, counting and explaining matches, applying plan
 * exclusions and user visibility, limiting a load, and keeping a cached scenario index current.
 * The schema is rebuilt and one Spring context started once for the whole class, so rows and
 * cached indexes made by one test remain for the next; each test therefore creates its own plan
 * and, where needed, its own scenario through the plan and scenario helpers. A seeded user is
 * signed in before every test, since one test switches to admin.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.standin.HostData;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.issue.Issue;
import com.atlassian.rm.jpo.basics.issue.IssueCustomField;
import com.atlassian.rm.jpo.basics.issuelink.SimpleIssueLink;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceType;
import com.atlassian.rm.jpo.basics.issuesource.Source;
import com.atlassian.rm.jpo.basics.scenario.DefaultScenario;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.basics.scenario.ScenarioRemovalReason;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.customfields.CustomFieldValueTransformer;
import com.atlassian.rm.jpo.core.issue.DefaultIssueMerger;
import com.atlassian.rm.jpo.core.issue.data.DefaultIssue;
import com.atlassian.rm.jpo.core.plan.CreatePlanRequestBuilder;
import com.atlassian.rm.jpo.core.plan.PlanService;
import com.atlassian.rm.jpo.core.plan.data.PlanningUnit;
import com.atlassian.rm.jpo.core.plancustomfield.PlanCustomFieldService;
import com.atlassian.rm.jpo.core.plancustomfield.data.PlanCustomFieldBatchOperationRequest;
import com.atlassian.rm.jpo.core.plancustomfield.data.PlanCustomFieldRequest;
import com.atlassian.rm.jpo.core.scenario.ScenarioService;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultBatchScenarioItemDeleteRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultBatchScenarioRevertRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.data.ScenarioChangeSequence;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.atlassian.rm.jpo.core.scenario.issue.AddScenarioIssueRequest;
import com.atlassian.rm.jpo.core.scenario.issue.BatchScenarioIssueUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.issue.ScenarioIssuePersistence;
import com.atlassian.rm.jpo.core.scenario.issue.ScenarioIssueUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.issue.data.ScenarioIssueDescription;
import com.atlassian.rm.jpo.core.scenario.issue.labels.data.ScenarioIssueLabel;
import com.atlassian.rm.jpo.core.scenario.issuelink.ScenarioIssueLinkService;
import com.atlassian.rm.jpo.core.scenario.issuelink.data.ScenarioIssueLinkAddRequest;
import com.atlassian.rm.jpo.core.scenario.schema.QScenario;
import com.atlassian.rm.jpo.core.scenario.schema.QScenarioFactory;
import com.atlassian.rm.jpo.core.scheduling.schema.QSolutionStore;
import com.atlassian.rm.jpo.core.scheduling.schema.QSolutionStoreFactory;
import com.atlassian.rm.jpo.issueloading.IssueAnalysisResult;
import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilterBuilder;
import com.atlassian.rm.jpo.issueloading.IssueService;
import com.atlassian.rm.jpo.issueloading.IssueServiceResponse;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.VersionedIssueIndex;
import com.atlassian.rm.jpo.issueloading.lucene.issue.scenario.ScenarioIndexCache;
import com.atlassian.rm.jpo.issueloading.model.IssueSearchRequest;
import com.google.gson.JsonPrimitive;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

class LuceneIssueServiceTest
{
    /**
     * Read once, so the setup connection and every later lookup use the same database.
     */
    private static final String URL = DatabaseProvider.url();
    /**
     * An empty filter: loads are narrowed only by the plan's sources and the loading
     * configuration.
     */
    private static final IssueQueryFilter ALL = IssueQueryFilterBuilder.builder().build();
    /**
     * Custom field id added to a plan in the scenario test; values set on it read back as doubles.
     */
    private static final long BUDGET = 10104L;

    private static AnnotationConfigApplicationContext context;
    private static IssueService issues;

    @BeforeAll
    static void startContext() throws Exception
    {
        // The schema runs once, before the context starts, so data written by one test stays
        // visible to the tests after it.
        try (Connection connection = DriverManager.getConnection(URL); Statement statement = connection.createStatement())
        {
            statement.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
        }
        context = new AnnotationConfigApplicationContext("com.atlassian");
        issues = context.getBean(IssueService.class);
    }

    @AfterAll
    static void stopContext()
    {
        context.close();
    }

    @BeforeEach
    void signInAlice()
    {
        // Resets the user every time, since a test that signs in as admin would otherwise leave
        // admin signed in for the tests that follow.
        signIn("alice");
    }

    @Test
    void loadsAProjectsOpenIssuesWithTheScenariosChangesMergedCountsAndExplainsThem() throws Exception
    {
        // The plan's only source is project 10000, and the identity operator leaves every other
        // plan setting at its default.
        final Scenario scenario = scenario(plan(new Source(IssueSourceType.Project, "10000"), request -> request));
        final IssueQueryDataConfiguration configuration = loading();

        // Only 10000 and 10001 are expected: the default configuration leaves completed issues
        // out, and DEMO-3 is later shown failing the status part of the core query.
        Map<String, Issue> loaded = load(scenario, ALL);
        assertEquals(Set.of("10000", "10001"), loaded.keySet());
        final Issue payments = loaded.get("10001");
        // The issue key is the number from DEMO-2 as a Long, while the item key is the issue id as
        // a string.
        assertEquals(List.of(Optional.of("Card payments"), Optional.of("10000"), Optional.of(5.0), Optional.of(2L)),
                List.of(payments.getValues().getSummary().getValue(), payments.getValues().getParent().getValue(),
                        payments.getValues().getStoryPoints().getValue(), payments.getIssueKey()));
        // Each filter narrows the plan's own result: the type filter keeps only 10001, the text
        // filter checkout keeps only 10000.
        assertEquals(Set.of("10001"), load(scenario, IssueQueryFilterBuilder.builder().setIssueTypeIds(Optional.of(List.of(10001L))).build())
                .keySet());
        assertEquals(Set.of("10000"), load(scenario, IssueQueryFilterBuilder.builder().setTextFilter(Optional.of("checkout")).build()).keySet());

        final QSolutionStore schedules = context.getBean(QSolutionStoreFactory.class).table();
        // A schedule for this plan and scenario is written straight into the solution table; a
        // load with calculation data then gives 10001 its one interval and 10000 none.
        context.getBean(DatabaseProvider.class).run(connection -> connection.query().insert(schedules).set(schedules.plan(), scenario.getPlanId())
                .set(schedules.scenario(), scenario.getScenarioId()).set(schedules.created(), System.currentTimeMillis()).set(schedules.solution(),
                        "{\"issueKeyToAssignments\": {\"10001\": [{\"projectKey\": \"10000\", \"intervalStart\": 1, \"intervalEnd\": 2}]}}").execute());
        final Map<String, Issue> scheduled = issues.getIssues(scenario, loading().setIncludeCalculationData(true), ALL).getIssues().stream()
                .collect(Collectors.toMap(Issue::getItemKey, issue -> issue));
        assertEquals(List.of(0, 1), List.of(scheduled.get("10000").getAssignments().size(), scheduled.get("10001").getAssignments().size()));

        // Three changes follow, renaming 10000, adding an issue and deleting 10001, and the next
        // load must show all three merged over the host data.
        final ScenarioService changes = context.getBean(ScenarioService.class);
        changes.update(new BatchScenarioIssueUpdateRequest(scenario, List.of(new ScenarioIssueUpdateRequest(List.of("10000"),
                new ScenarioIssueDescription().setSummary(ScenarioField.createChanged("Checkout revamp"))))));
        // add returns the new issue's item key, used below to find and rename it; orElseThrow
        // fails if no single key came back.
        final String added = changes.add(new AddScenarioIssueRequest(scenario, new ScenarioIssueDescription()
                .setSummary(ScenarioField.createChanged("Gift cards")).setProjectId(ScenarioField.createChanged(10000L))
                .setTypeId(ScenarioField.createChanged(10001L)).setStatusId(ScenarioField.createChanged("1"))))
                .getSingleItemKey().orElseThrow();
        changes.delete(new DefaultBatchScenarioItemDeleteRequest(scenario, List.of("10001")));

        loaded = load(scenario, ALL);
        // 10001 is gone after the delete and the added issue appears, so the count below is 2.
        assertEquals(Set.of("10000", added), loaded.keySet());
        final Issue checkout = loaded.get("10000");
        // Values carry the scenario's summary while originals keep the host's, and the scenario
        // type marks the issue as updated.
        assertEquals(List.of(Optional.of("Checkout revamp"), Optional.of("Checkout redesign"), Optional.of(ScenarioType.UPDATED)),
                List.of(checkout.getValues().getSummary().getValue(), checkout.getOriginals().getSummary().getValue(), checkout.getScenarioType()));
        // The added issue carries the summary it was added with and is typed ADDED.
        assertEquals(List.of(Optional.of("Gift cards"), Optional.of(ScenarioType.ADDED)),
                List.of(loaded.get(added).getValues().getSummary().getValue(), loaded.get(added).getScenarioType()));
        assertEquals(Optional.of(2L), issues.countIssues(scenario, configuration, ALL));

        changes.update(new BatchScenarioIssueUpdateRequest(scenario, List.of(new ScenarioIssueUpdateRequest(List.of(added),
                new ScenarioIssueDescription().setSummary(ScenarioField.createChanged("Vouchers"))))));
        // A second change on an added issue replaces the summary it was added with, and the next
        // load shows it.
        assertEquals(Optional.of("Vouchers"), load(scenario, ALL).get(added).getValues().getSummary().getValue());

        // Explains, per index, whether DEMO-3 matches; the core index result is not a full match
        // because its status part, keyed by that part's query text, evaluates false.
        final Set<IssueAnalysisResult> analysis = issues.analyse(scenario, configuration, ALL, "DEMO-3");
        final IssueAnalysisResult host = analysis.stream().filter(result -> result.getIndexType() == IssueIndexType.CORE).findFirst().orElseThrow();
        assertFalse(host.isFullMatch());
        assertEquals(false, host.getMatches().get("[PART] *:* -status:10001"));

        // Builds a deleted copy of 10001 from the checkout issue's values and asks the merger
        // where it went; deletion is expected as the only reason.
        assertEquals(Set.of(ScenarioRemovalReason.DELETED), context.getBean(DefaultIssueMerger.class).whereIsMyIssue(
                new DefaultIssue("10001", Set.of(), Optional.empty(), Optional.of(ScenarioType.DELETED), checkout.getValues(),
                        checkout.getOriginals(), List.of(), List.of(), List.of()),
                new IssueSearchRequest(Optional.of(scenario.getPlanId()), Optional.of(scenario.getScenarioId()),
                        new IssueSearchRequest.Context(Set.of()), configuration)));
    }

    @Test
    void leavesOutIssuesOfExcludedVersionsStatusesAndIssuesAndOnesTheUserMayNotSee() throws Exception
    {
        // Completed issues are included, so only the plan's exclusions and the user's visibility
        // decide what is dropped.
        final IssueQueryDataConfiguration completed = new IssueQueryDataConfiguration().setIncludeCompleted(true);
        // Excludes version 10000, status 10001 and issue 10000; together they remove every issue
        // of the project, while only 10000 is reported as an excluded issue id.
        final long excluding = plan(new Source(IssueSourceType.Project, "10000"), request -> request.setExcludedVersions(Set.of(10000L))
                .setExcludedStatuses(Optional.of(Set.of(10001L))).setExcludedIssues(List.of(10000L)));
        assertEquals(Set.of(), itemKeys(issues.getIssues(excluding, Optional.empty(), completed, ALL)));
        assertEquals(Set.of(10000L), issues.getExcludedIssueIdsForPlan(excluding));
        // Including excluded issues brings back 10000 alone; 10001 still stays out.
        assertEquals(Set.of("10000"), itemKeys(issues.getIssues(excluding, Optional.empty(), completed.setIncludeExcluded(true), ALL)));

        // A filter source: the plan's issues come from filter 10000 instead of a project.
        final long filtered = plan(new Source(IssueSourceType.Filter, "10000"), request -> request);
        final List<IssueSource> sources = context.getBean(PlanService.class).getPlan(filtered).orElseThrow().getIssueSources();
        // The plan's stored sources are passed straight in; the count over the same sources agrees
        // at 2.
        assertEquals(Set.of("10000", "10001"), itemKeys(issues.getIssues(filtered, sources, Set.of(), completed, ALL)));
        assertEquals(2, issues.countIssues(sources, Set.of(), completed, ALL));
        // With {10000} as the third argument only 10000 comes back for this user.
        assertEquals(Set.of("10000"), itemKeys(issues.getIssues(filtered, sources, Set.of(10000L), completed, ALL)));
        signIn("admin");
        // The same call as admin also returns 10003, which the earlier user's result lacked.
        assertEquals(Set.of("10000", "10003"), itemKeys(issues.getIssues(filtered, sources, Set.of(10000L), completed, ALL)));
    }

    @Test
    void aLimitedLoadKeepsTheFirstIssuesInRankOrderAndTellsThereIsMore() throws Exception
    {
        final long plan = plan(new Source(IssueSourceType.Project, "10000"), request -> request);
        // A limit of 1 keeps only the first issue by rank, 10000, and hasMore reports that more
        // issues matched.
        final IssueServiceResponse page = issues.getIssues(plan, Optional.empty(), loading().setLimit(Optional.of(1)), ALL);
        assertEquals(List.of(Set.of("10000"), true), List.of(itemKeys(page), page.hasMore()));
    }

    @Test
    void showsTheScenariosLabelsComponentsAndCustomFieldsOfAnIssueUntilTheChangeIsReverted() throws Exception
    {
        final Scenario scenario = scenario(plan(new Source(IssueSourceType.Project, "10000"), request -> request));
        // Adds BUDGET to this plan before any scenario value is set on it; the values helper later
        // reads the issue's custom fields as doubles.
        context.getBean(PlanCustomFieldService.class).addCustomFieldsToPlan(new PlanCustomFieldBatchOperationRequest(List.of(
                new PlanCustomFieldRequest(scenario.getPlanId(), BUDGET, false))));
        // The transformer turns the JSON number 3 into the field's stored form, which reads back
        // as 3.0.
        update(scenario, List.of("10000"), new ScenarioIssueDescription().setLabels(ScenarioField.createChanged(List.of(new ScenarioIssueLabel("ux"))))
                .setComponents(ScenarioField.createChanged(List.of(10000L))).setCustomFields(Map.of(BUDGET, ScenarioField.createChanged(
                        context.getBean(CustomFieldValueTransformer.class).transform(BUDGET, new JsonPrimitive(3))))));
        assertEquals(List.of(Optional.of(List.of("ux")), Optional.of(List.of(10000L)), List.of(Optional.of(3.0))), values(load(scenario, ALL).get("10000")));

        // Reverts the scenario changes of 10000 directly through the persistence bean inside one
        // database run, with an empty change sequence.
        context.getBean(DatabaseProvider.class).run(connection -> context.getBean(ScenarioIssuePersistence.class).revert(connection,
                new DefaultBatchScenarioRevertRequest(scenario, List.of("10000"), new ScenarioChangeSequence())));
        // A fresh summary change after the revert shows that labels, components and the budget
        // value stay cleared: they read empty, with no custom field values.
        update(scenario, List.of("10000"), new ScenarioIssueDescription().setSummary(ScenarioField.createChanged("Checkout")));
        assertEquals(List.of(Optional.empty(), Optional.empty(), List.of()), values(load(scenario, ALL).get("10000")));
    }

    @Test
    void appliesAChangeOfTwoIssuesAndALinkToTheCachedScenarioIndex() throws Exception
    {
        final Scenario scenario = scenario(plan(new Source(IssueSourceType.Project, "10000"), request -> request));
        // The first load builds the scenario index and caches it under the scenario id, where it
        // is fetched to compare later.
        load(scenario, ALL);
        final VersionedIssueIndex index = context.getBean(ScenarioIndexCache.class).getCache().getIfPresent(scenario.getScenarioId());

        // Two issues change in one request, then a link from 10000 to 10001 is added.
        update(scenario, List.of("10000", "10001"), new ScenarioIssueDescription().setDescription(ScenarioField.createChanged("Reviewed")));
        context.getBean(ScenarioIssueLinkService.class).add(new ScenarioIssueLinkAddRequest(scenario, "10000", "10001", 10000L));

        final Map<String, Issue> loaded = load(scenario, ALL);
        // assertSame shows the cached index object is kept and updated rather than replaced, while
        // the load still shows both changes and the link.
        assertSame(index, context.getBean(ScenarioIndexCache.class).getCache().getIfPresent(scenario.getScenarioId()));
        assertEquals(List.of(Optional.of("Reviewed"), Optional.of("Reviewed"), List.of("10001")), List.of(
                loaded.get("10000").getValues().getDescription().getValue(), loaded.get("10001").getValues().getDescription().getValue(),
                loaded.get("10000").getValues().getIssueLinks().getValue().orElseThrow().stream().map(SimpleIssueLink::getTargetItemKey).toList()));
    }

    /**
     * Applies one change description to all given item keys as a single batch update.
     */
    private static void update(final Scenario scenario, final List<String> itemKeys, final ScenarioIssueDescription description) throws Exception
    {
        context.getBean(ScenarioService.class).update(new BatchScenarioIssueUpdateRequest(scenario, List.of(new ScenarioIssueUpdateRequest(itemKeys,
                description))));
    }

    private static List<Object> values(final Issue issue)
    {
        // Labels, components and custom field doubles, in the shape the scenario test compares
        // against.
        return List.of(issue.getValues().getLabels().getValue(), issue.getValues().getComponents().getValue(),
                issue.getValues().getCustomFields().stream().map(IssueCustomField::getDoubleValue).toList());
    }

    private static Map<String, Issue> load(final Scenario scenario, final IssueQueryFilter filter) throws Exception
    {
        // Collectors.toMap throws on a duplicate item key, so an issue loaded twice fails the
        // test.
        return issues.getIssues(scenario, loading(), filter).getIssues().stream()
                .collect(Collectors.toMap(Issue::getItemKey, issue -> issue));
    }

    /**
     * The seed leaves DEMO-1 out of plan 3, which a plan of these tests may be.
     */
    private static IssueQueryDataConfiguration loading()
    {
        // A new configuration on every call, so settings made on one returned object never carry
        // into another load.
        return new IssueQueryDataConfiguration().setIncludeExcluded(true);
    }

    private static Set<String> itemKeys(final IssueServiceResponse response)
    {
        return response.getIssues().stream().map(Issue::getItemKey).collect(Collectors.toSet());
    }

    private static long plan(final IssueSourceDescription source, final UnaryOperator<CreatePlanRequestBuilder> settings) throws Exception
    {
        // Every plan is titled Plan, planned in story points, with the given source under key 1;
        // the operator may add exclusions before build.
        return context.getBean(PlanService.class).createPlan(settings.apply(CreatePlanRequestBuilder.builder().setTitle(Optional.of("Plan"))
                .setPlanningUnit(PlanningUnit.StoryPoints).setSourceDescriptions(Map.of(1L, source))).build());
    }

    private static Scenario scenario(final long planId) throws Exception
    {
        final QScenario scenarios = context.getBean(QScenarioFactory.class).table();
        // Inserts a bare scenario row for the plan and wraps its generated key, so the scenario
        // exists before any change is written to it.
        return new DefaultScenario(planId, context.getBean(DatabaseProvider.class).run(connection -> connection.query().insert(scenarios)
                .set(scenarios.planId(), planId).executeWithKey(Long.class)));
    }

    private static void signIn(final String user)
    {
        // orElseThrow fails at once if the seed has no such user.
        context.getBean(JiraAuthenticationContext.class).setLoggedInUser(new ApplicationUser(context.getBean(HostData.class).user(user)
                .orElseThrow()));
    }
}
