/*
 * Exercises the environment issue service against the seeded host data: creating and updating
 * issues, searching by ids, summaries and JQL, reading and changing epic links and sub-task
 * parents, and building plan issues from index documents, enrichment writers, enrichment data and
 * a stored schedule. Before each test the schema is rebuilt, a stored solution for plan 42 is
 * inserted and a fresh Spring context starts with a seeded user signed in. Teardown clears the two
 * feature system properties that one test sets, then closes the context.
 */
package com.atlassian.rm.jpo.env.issues;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.standin.HostData;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.Query;
import com.atlassian.rm.common.basics.ValueField;
import com.atlassian.rm.common.bridges.lucene.Field;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.issue.Issue;
import com.atlassian.rm.jpo.basics.issue.IssueDescription;
import com.atlassian.rm.jpo.env.index.issues.enrichment.IssuePropertyEnrichment;
import com.atlassian.rm.jpo.env.lucene.enrichment.EnvironmentIndexEnrichment;
import com.atlassian.rm.jpo.env.lucene.enrichment.EnvironmentIndexEnrichmentWriter;
import com.atlassian.rm.jpo.env.lucene.issues.enrichment.IssueLinkEnrichment;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JiraIssueServiceTest
{
    /**
     * Project id of DEMO: given as the project of new issues and expected back from project
     * lookups.
     */
    private static final long DEMO = 10000L;
    /**
     * Dates are compared as epoch milliseconds at UTC midnight, the form the service returns for
     * due dates and date custom fields.
     */
    private static final long DUE = day("2024-06-28");
    private static final long TARGET_START = day("2024-05-02");
    /**
     * Name of the issue-link enrichment field; it is both requested from the enrichments and
     * expected as a key in what they write.
     */
    private static final String LINK = "enr_issue_link";

    private AnnotationConfigApplicationContext context;

    @BeforeEach
    void startHostAsAlice() throws Exception
    {
        try (Connection connection = DriverManager.getConnection(DatabaseProvider.url());
             Statement statement = connection.createStatement())
        {
            statement.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
            // Plan 42 gets a stored solution with one assignment interval for issue 10001 in
            // project 10000; the last test reads it back through getIssuesFromCalculationData(42,
            // ...).
            statement.execute("INSERT INTO SOLUTION_STORE (PLAN, SOLUTION, CREATED) VALUES (42, '{\"issueKeyToAnnotations\": {}, "
                    + "\"issueKeyToAssignments\": {\"10001\": [{\"projectKey\": \"10000\", \"intervalStart\": 1, \"intervalEnd\": 2}]}}', 1)");
        }
        context = new AnnotationConfigApplicationContext("com.atlassian");
        // orElseThrow fails setup at once if the seed lacks this user; every test then runs with
        // the same user signed in.
        context.getBean(JiraAuthenticationContext.class).setLoggedInUser(new ApplicationUser(context.getBean(HostData.class).user("alice").orElseThrow()));
    }

    @AfterEach
    void stopHost()
    {
        // System properties are JVM-wide, so the switches one test sets are cleared here, even
        // when that test fails midway, before they can reach later tests.
        System.clearProperty("jpo.feature.directLoadIssueLinks");
        System.clearProperty("jpo.feature.directLoadJpoProperties");
        context.close();
    }

    @Test
    void createsIssuesAndUpdatesFieldsKeepingUnmanagedFixVersions() throws Exception
    {
        // createIssue returns the new issue's id, and the due date is read back by that id.
        final long story = issues().createIssue(issue(DEMO, 10001L).setSummary(defined("Gift cards")).setDueDate(defined(DUE)));
        assertEquals(Optional.of(DUE), issues().getDueDate(story));

        // The second argument names version 10000, which the new fix-version list leaves out; the
        // next assertion expects 10000 to survive beside the newly set 10001.
        issues().updateIssue(new EnvironmentIssue(Optional.of(10001L)).setSummary(defined("Card and wallet payments"))
                .setFixVersions(defined(List.of("10001"))), Set.of(10000L));
        assertEquals(Set.of(10000L, 10001L), Set.copyOf(issues().getFixVersionsForIssue(10001L)));
        assertEquals("Card and wallet payments", issues().getSimpleIssueAttributes("DEMO-2").getSummary());
        // The search looks for the word wallet within project DEMO, so only the summary just
        // written can match.
        assertEquals(List.of("DEMO-2"), keys(issues().findIssuesBySummary("wallet", DEMO)));
    }

    @Test
    void refusesIssuesWithoutRequiredFieldsAndSubTasksOutsideTheirParentsProject()
    {
        // Only project and type are set, with no summary, so creation is expected to fail with the
        // missing-fields exception.
        assertThrows(IssueRequiredFieldsMissingException.class, () -> issues().createIssue(issue(DEMO, 10002L)));
        // The sub-task's parent 10000 belongs to project DEMO (10000), but it is created in
        // project 10001, which must be refused.
        assertThrows(SubtaskInWrongProjectException.class,
                () -> issues().createIssue(issue(10001L, 10003L).setParentId(defined(10000L)).setSummary(defined("Misplaced"))));
    }

    @Test
    void findsIssuesByIdsTypesSummariesAndQueriesAsTheUserSeesThem() throws Exception
    {
        // Id 10003 names no existing issue (doesIssueExist below says so), so only two keys come
        // back, in the order the ids were given.
        assertEquals(List.of("DEMO-1", "DEMO-2"), keys(issues().findIssues(List.of("10000", "10001", "10003"))));
        assertEquals("alice", issues().findIssuesByIds(List.of(10001L)).get(0).getAssignee().orElseThrow().getJiraUserId());
        final FatIssueStub fat = issues().findFatIssuesByIds(List.of(10001L)).get(0);
        assertEquals(List.of("DEMO", "Story"), List.of(fat.getProject().getKey(), fat.getType().getName()));
        // The fat stub has no baseline start, and the getter yields null rather than an empty
        // Optional.
        assertNull(fat.getBaselineStart());
        assertEquals(DEMO, issues().findSimpleIssuesByIds(Set.of(10002L)).get(0).getProjectId());
        // With ids given, the text narrows them to DEMO-2; with an empty id list, a key passed as
        // the text finds that issue directly.
        assertEquals(List.of("DEMO-2"), keys(issues().findIssues(List.of(10001L), Optional.of("payments"), 10)));
        assertEquals(List.of("DEMO-3"), keys(issues().findIssues(List.of(), Optional.of("DEMO-3"), 10)));
        assertEquals(List.of(10000L, 10002L), List.copyOf(issues().findIssueIdsWhereFieldInList("issuetype", List.of(10000L, 10002L))));
        assertEquals(2, issues().getIssueCount(parse("status != Done")));
        // The OR spans a label and a project, and the expected answer is the single project id of
        // DEMO.
        assertEquals(Set.of(DEMO), issues().getProjectIdsFromJql(Optional.of(parse("labels = security OR project = DEMO")), 10));
        // An incomplete JQL string is expected to raise the service's own exception.
        assertThrows(EnvironmentIssueServiceException.class, () -> issues().findIssuesByJql("project ="));
    }

    @Test
    void readsSingleIssuesAndChangesTheirEpicsAndParents() throws Exception
    {
        // doesIssueExist accepts either a key string or a numeric id.
        assertTrue(issues().doesIssueExist("DEMO-1"));
        assertFalse(issues().doesIssueExist(10003L));
        // Field 10102 on 10001 holds the target-start day; asking field 10100 for a date is
        // expected to throw rather than return empty.
        assertEquals(Optional.of(TARGET_START), issues().getCustomDateFieldValue(10001L, 10102L));
        assertThrows(EnvironmentIssueServiceException.class, () -> issues().getCustomDateFieldValue(10001L, 10100L));

        assertEquals(Optional.of(10000L), issues().getEpicLinkId(10001L));
        // After removing the epic link of 10001 and linking 10002 to epic 10000, the JQL on
        // cf[10101] is expected to match only DEMO-3.
        issues().removeEpicRelation(10001L);
        issues().setEpicLink(10002L, 10000L);
        assertEquals(Optional.empty(), issues().getEpicLinkId(10001L));
        assertEquals(List.of("DEMO-3"), keys(issues().findIssuesByJql("cf[10101] = 10000")));

        // The sub-task is created under 10000 in DEMO, then moved to 10001; making an issue its
        // own parent must be refused.
        final long subTask = issues().createIssue(issue(DEMO, 10003L).setParentId(defined(10000L)).setSummary(defined("Card form")));
        issues().setSubTaskParent(subTask, 10001L);
        assertEquals(Optional.of(10001L), issues().getSubTaskParentId(subTask));
        assertThrows(EnvironmentIssueServiceException.class, () -> issues().setSubTaskParent(subTask, subTask));
    }

    @Test
    void loadsPlanIssuesFromIndexDocumentsEnrichmentsAndStoredSchedules() throws Exception
    {
        // Loads project DEMO with a limit of 10, one requested custom field and two extra queries
        // keyed 1 and 2; an issue's sources are the keys of the extra queries it matches.
        final Map<String, Issue> loaded = byItemKey(issues().findFatIssuesByJql(parse("project = DEMO"), Optional.of(10), List.of("customfield_10102"),
                Map.of(1L, parse("status = Done"), 2L, parse("issuetype = Story"))));
        assertEquals(Set.of("10000", "10001", "10002"), loaded.keySet());
        // Traced: 10000 matches neither extra query, 10001 only the Story query (key 2) and 10002
        // only the Done query (key 1).
        assertEquals(List.of(Set.of(), Set.of(2L), Set.of(1L)), List.of(sources(loaded, "10000"), sources(loaded, "10001"), sources(loaded, "10002")));
        final IssueDescription story = loaded.get("10001").getValues();
        // Values come back as Optionals; parent and fix versions hold ids as strings, not keys.
        assertEquals(List.of(Optional.of(5.0), Optional.of("10000"), Optional.of("alice"), Optional.of(List.of("10000"))),
                List.of(story.getStoryPoints().getValue(), story.getParent().getValue(), story.getAssignee().getValue(), story.getFixVersions().getValue()));
        // The only custom field is the requested customfield_10102, carrying the target-start day
        // in epoch milliseconds.
        assertEquals(Optional.of(TARGET_START), story.getCustomFields().get(0).getLongValue());

        // Every enrichment is asked for just these three field names.
        final Set<String> fields = Set.of(LINK, "jpo_teamId", "jpo_excludedFromPlans");
        final Map<Long, Map<String, String>> written = new HashMap<>();
        // Records each written field in a map per issue id; the iterable overload goes through the
        // single-field one, so both paths record alike, and a repeated field name for an issue
        // keeps the last value.
        final EnvironmentIndexEnrichmentWriter writer = new EnvironmentIndexEnrichmentWriter()
        {
            @Override
            public void add(final long issueId, final Field field)
            {
                written.computeIfAbsent(issueId, id -> new HashMap<>()).put(field.getName(), field.getStringValue());
            }

            @Override
            public void add(final long issueId, final Iterable<Field> fields)
            {
                fields.forEach(field -> add(issueId, field));
            }
        };
        // Every enrichment bean in the context runs over project DEMO into one writer, and the
        // combined writes are compared at once, so the assertion doesn't depend on which bean
        // writes which field.
        for (final EnvironmentIndexEnrichment enrichment : context.getBeansOfType(EnvironmentIndexEnrichment.class).values())
        {
            enrichment.addEnrichments(Optional.of(Set.of(DEMO)), fields, writer);
        }
        // 10000 receives only the team and exclusion properties, while 10001 and 10002 each
        // receive the same link value.
        assertEquals(Map.of(10000L, Map.of("jpo_teamId", "7", "jpo_excludedFromPlans", "3"), 10001L, Map.of(LINK, "10000:10001:10002:10000"),
                10002L, Map.of(LINK, "10000:10001:10002:10000")), written);

        // Both switches are set before the two enrichment calls below and stay set until teardown
        // clears them.
        System.setProperty("jpo.feature.directLoadIssueLinks", "true");
        System.setProperty("jpo.feature.directLoadJpoProperties", "true");
        // Each key's link list is copied into a set because getIssuesFromEnrichmentData takes a
        // map of string sets.
        final Map<String, Set<String>> links = context.getBean(IssueLinkEnrichment.class).getIssueLinks(Set.of(10002L), fields).entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> new HashSet<>(entry.getValue())));
        // Links read for 10002 and properties read for 10000 are merged with 3 passed as the last
        // argument; 10000 then comes out with team 7 and excluded true, matching the written
        // exclusion value 3.
        final Map<String, Issue> enriched = byItemKey(issues().getIssuesFromEnrichmentData(links,
                context.getBean(IssuePropertyEnrichment.class).getIssueProperties(Set.of(10000L), fields), Optional.of(3L)));
        assertEquals(Set.of("10000", "10001", "10002"), enriched.keySet());
        assertEquals("10002", enriched.get("10001").getValues().getIssueLinks().getValue().orElseThrow().get(0).getTargetItemKey());
        assertEquals(List.of(Optional.of("7"), Optional.of(true)),
                List.of(enriched.get("10000").getValues().getTeamKey().getValue(), enriched.get("10000").getValues().getExcluded().getValue()));

        // Reads the solution stored for plan 42 in setup: only 10001 has assignments there, and
        // its single interval becomes one assignment.
        final List<Issue> scheduled = issues().getIssuesFromCalculationData(42L, Optional.empty());
        assertEquals(List.of("10001"), scheduled.stream().map(Issue::getItemKey).toList());
        assertEquals(1, scheduled.get(0).getAssignments().size());
    }

    private EnvironmentIssueService issues()
    {
        return context.getBean(EnvironmentIssueService.class);
    }

    private Query parse(final String jql)
    {
        // Passes null as the user; only the parsed Query is kept and any parse messages are
        // dropped.
        return context.getBean(SearchService.class).parseQuery(null, jql).getQuery();
    }

    private static EnvironmentIssue issue(final long projectId, final long typeId)
    {
        // New issues start with an empty id and only project and type; each test adds the other
        // fields it needs.
        return new EnvironmentIssue(Optional.empty()).setProjectId(defined(projectId)).setTypeId(defined(typeId));
    }

    private static <T> ValueField<T> defined(final T value)
    {
        return ValueField.createDefined(value);
    }

    private static List<String> keys(final List<IssueStub> issues)
    {
        return issues.stream().map(IssueStub::getKey).toList();
    }

    private static Map<String, Issue> byItemKey(final List<Issue> issues)
    {
        // Collectors.toMap throws on a duplicate item key, so a load that returned an issue twice
        // would fail here.
        return issues.stream().collect(Collectors.toMap(Issue::getItemKey, issue -> issue));
    }

    private static Set<Long> sources(final Map<String, Issue> issues, final String itemKey)
    {
        return issues.get(itemKey).getIssueSources();
    }

    private static long day(final String date)
    {
        // Midnight UTC of the given day in epoch milliseconds, with no local zone shift; for
        // 2024-05-02 that is 19845 days times 86400000, 1714608000000.
        return LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }
}
