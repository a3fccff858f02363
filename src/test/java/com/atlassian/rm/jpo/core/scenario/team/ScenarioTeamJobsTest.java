/*
 * Drives scenario edits of teams and their members through the scenario team and resource
 * services. It then commits them and checks the merged plan view, the plan teams and the
 * environment teams. A schema script is loaded into the database before a Spring context is
 * scanned. Each test gets a fresh plan id with its own scenario row, so scenarios never share
 * pending changes. Teams are committed before members, since a member of a team not yet committed
 * makes the resource commit fail. Some checks switch the user or write a permission row directly
 * through JDBC.
 */
package com.atlassian.rm.jpo.core.scenario.team;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.standin.HostData;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.scenario.DefaultScenario;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.planteam.PlanTeamPersistence;
import com.atlassian.rm.jpo.core.planteam.data.CapacityMeasurement;
import com.atlassian.rm.jpo.core.planteam.data.PlanTeam;
import com.atlassian.rm.jpo.core.scenario.common.BaseScenarioEntityCommitService.ScenarioOperationForbiddenException;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityTargetType;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioUncommittedForeignKeyException;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultBatchScenarioItemDeleteRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultBatchScenarioRevertRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultBatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultScenarioAddRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.data.ScenarioChangeSequence;
import com.atlassian.rm.jpo.core.scenario.data.ChangeSequenceOutOfSyncException;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.atlassian.rm.jpo.core.scenario.resource.ScenarioResourceCommitService;
import com.atlassian.rm.jpo.core.scenario.resource.ScenarioResourceService;
import com.atlassian.rm.jpo.core.scenario.resource.data.DefaultScenarioResourceDescription;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResourceAddRequest;
import com.atlassian.rm.jpo.core.scenario.schema.QScenario;
import com.atlassian.rm.jpo.core.scenario.schema.QScenarioFactory;
import com.atlassian.rm.jpo.core.scenario.team.data.BatchScenarioTeamUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.team.data.DefaultScenarioTeamDescription;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeamUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeamWithResourcesAddRequest;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeamWithResourcesAddRequest.Member;
import com.atlassian.rm.jpo.core.team.data.DeepMergedPlanTeam;
import com.atlassian.rm.jpo.core.team.data.TeamsForItemKeysGetRequest;
import com.atlassian.rm.jpo.core.team.merging.MergedTeamService;
import com.atlassian.rm.jpo.env.teams.EnvironmentTeamService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScenarioTeamJobsTest
{
    /**
     * JDBC URL of the same database, used by execute to run SQL outside the Spring context.
     */
    private static final String URL = DatabaseProvider.url();
    /**
     * Source of plan ids, seeded from the clock and incremented per test so each test's scenario
     * belongs to a plan no other test used.
     */
    private static final AtomicLong PLANS = new AtomicLong(System.currentTimeMillis());

    /**
     * Built once after the schema is loaded and closed after all tests.
     */
    private static AnnotationConfigApplicationContext context;
    /**
     * Scenario of the current test, replaced in signInAndOpenScenario before every test.
     */
    private Scenario scenario;

    @BeforeAll
    static void startContext() throws Exception
    {
        // The schema is loaded first so the tables exist before any bean from the scanned context
        // touches the database.
        execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
        // Scans every component under com.atlassian; tests then fetch services with bean().
        context = new AnnotationConfigApplicationContext("com.atlassian");
    }

    @AfterAll
    static void stopContext()
    {
        context.close();
    }

    @BeforeEach
    void signInAndOpenScenario() throws Exception
    {
        signIn("alice");
        // A fresh plan id gives each test its own scenario, so pending changes never leak between
        // tests.
        final long planId = PLANS.incrementAndGet();
        final QScenario scenarios = bean(QScenarioFactory.class).table();
        // Inserts a scenario row for the plan and takes the generated key as the scenario id.
        final long scenarioId = bean(DatabaseProvider.class).run(connection -> connection.query().insert(scenarios)
                .set(scenarios.planId(), planId).executeWithKey(Long.class));
        scenario = new DefaultScenario(planId, scenarioId);
    }

    @Test
    void revertOfAddedTeamIsRefusedWhileTheCallerIsOutOfSync() throws Exception
    {
        // Adding a team with a member reports the new team under ADDED; single takes its scenario
        // key.
        final ScenarioOperationResult added = teams().addTeamWithResources(withMember("Beta", "bob", 20));
        final String teamKey = single(added, ScenarioEntityTargetType.Team);
        // A change sequence claiming version 0 for the team key, which does not match the
        // scenario's own record after the add.
        final ScenarioChangeSequence stale = new ScenarioChangeSequence();
        stale.put(ScenarioEntityTargetType.Team, teamKey, 0);

        // Reverting with a change sequence that does not match the scenario's is refused.
        assertThrows(ChangeSequenceOutOfSyncException.class, () -> teams().revertTeam(revert(teamKey, stale)));
    }

    @Test
    void committedTeamsAndMembersAreUpdatedDeletedAndRevertedThroughTheScenario() throws Exception
    {
        // Teams are committed before members so the member's team exists; each commit reports the
        // real id under UPDATED.
        teams().addTeamWithResources(withMember("Gamma", "bob", 30));
        final String teamId = committedKey(bean(ScenarioTeamCommitService.class).commit(scenario), ScenarioEntityTargetType.Team);
        final String memberId = committedKey(bean(ScenarioResourceCommitService.class).commit(scenario), ScenarioEntityTargetType.Resource);
        // Right after the commit the merged team has no scenario type, meaning no pending change,
        // and it lists the committed member.
        DeepMergedPlanTeam team = merged(teamId).iterator().next();
        assertEquals(Optional.empty(), team.getScenarioType());
        assertEquals(memberId, team.getResources().iterator().next().getItemKey());

        // The fourth field of the team description is velocity, changed to 12.0 while all other
        // fields stay unchanged.
        teams().updateTeam(new BatchScenarioTeamUpdateRequest(scenario, List.of(new ScenarioTeamUpdateRequest(List.of(teamId),
                new DefaultScenarioTeamDescription(unchanged(), unchanged(), unchanged(), ScenarioField.createChanged(12.0), unchanged(),
                        unchanged(), unchanged())))));
        // The member's weekly hours change to 25 in the scenario only.
        members().updateResource(new DefaultBatchScenarioUpdateRequest<>(scenario, member(25), List.of(memberId)));
        team = merged(teamId).iterator().next();
        // Pending edits show up in the merged view as UPDATED, with the new hours, before any
        // commit.
        assertEquals(Optional.of(ScenarioType.UPDATED), team.getScenarioType());
        assertEquals(Optional.of(25.0), team.getResources().iterator().next().getWeeklyHours());

        // Committing writes both changes: the merged team has no pending change again and the
        // environment team holds the new hours.
        bean(ScenarioTeamCommitService.class).commit(scenario);
        bean(ScenarioResourceCommitService.class).commit(scenario);
        team = merged(teamId).iterator().next();
        assertEquals(Optional.of(12.0), team.getVelocity());
        assertEquals(Optional.empty(), team.getScenarioType());
        assertEquals(Optional.of(25.0), bean(EnvironmentTeamService.class).getDeepTeams(Set.of(Long.parseLong(teamId)))
                .get(Long.parseLong(teamId)).getResources().get(0).getWeeklyHours());

        // Deleting the member in the scenario hides it from the merged view; reverting with an
        // empty change sequence brings it back.
        members().deleteResource(new DefaultBatchScenarioItemDeleteRequest(scenario, List.of(memberId)));
        assertTrue(merged(teamId).iterator().next().getResources().isEmpty());
        members().revertResource(new DefaultBatchScenarioRevertRequest(scenario, List.of(memberId), new ScenarioChangeSequence()));
        assertEquals(1, merged(teamId).iterator().next().getResources().size());

        // A scenario delete hides the team at once, but the environment team only goes away on
        // commit.
        teams().deleteTeam(new DefaultBatchScenarioItemDeleteRequest(scenario, List.of(teamId)));
        assertTrue(merged(teamId).isEmpty());
        bean(ScenarioTeamCommitService.class).commit(scenario);
        assertTrue(bean(EnvironmentTeamService.class).getTeams(Set.of(Long.parseLong(teamId))).isEmpty());
    }

    @Test
    void renameOfSharedTeamIsRefusedWithoutTeamManagementPermissionAndAppliedAsItJoinsThePlan() throws Exception
    {
        // A team made directly in the environment, outside the plan.
        final long teamId = bean(EnvironmentTeamService.class).createTeam("Platform", Optional.empty(), true);
        final List<String> teamKey = List.of(String.valueOf(teamId));
        // An update with every field unchanged is enough to add the shared team to the plan; after
        // the commit it has no pending change.
        teams().updateTeam(new DefaultBatchScenarioUpdateRequest<>(scenario, team(unchanged()), teamKey));
        bean(ScenarioTeamCommitService.class).commit(scenario);
        assertEquals(Optional.empty(), merged(teamKey.get(0)).iterator().next().getScenarioType());

        // The rename is kept as a pending change, but committing it as alice is forbidden and the
        // environment title stays as it was.
        teams().updateTeam(new DefaultBatchScenarioUpdateRequest<>(scenario, team(ScenarioField.createChanged("Platform X")), teamKey));
        assertThrows(ScenarioOperationForbiddenException.class, () -> bean(ScenarioTeamCommitService.class).commit(scenario));
        assertEquals("Platform", bean(EnvironmentTeamService.class).getTeams(Set.of(teamId)).get(teamId).getTitle());

        // As admin, with a system team-mgmt permission row for the jira-administrators group
        // written straight to the table, the same pending rename now commits.
        signIn("admin");
        execute("INSERT INTO PLUGIN_PERMISSION (TARGET_TYPE, TARGET_ID, HOLDER_TYPE, HOLDER_ID)"
                + " VALUES ('system', 'team-mgmt', 'group', 'jira-administrators')");
        bean(ScenarioTeamCommitService.class).commit(scenario);
        assertEquals("Platform X", bean(EnvironmentTeamService.class).getTeams(Set.of(teamId)).get(teamId).getTitle());

        // A second shared team, not yet in the plan, is renamed by the same update that adds it,
        // and the commit applies the new title.
        final long joiningId = bean(EnvironmentTeamService.class).createTeam("Data", Optional.empty(), true);
        teams().updateTeam(new DefaultBatchScenarioUpdateRequest<>(scenario, team(ScenarioField.createChanged("Data X")),
                List.of(String.valueOf(joiningId))));
        bean(ScenarioTeamCommitService.class).commit(scenario);
        assertEquals("Data X", bean(EnvironmentTeamService.class).getTeams(Set.of(joiningId)).get(joiningId).getTitle());
    }

    @Test
    void failedCommitRollsBackTheMembersItAlreadyCreated() throws Exception
    {
        // A team is committed first so that a member can be added to an existing team.
        teams().addTeam(new DefaultScenarioAddRequest<>(scenario, team(ScenarioField.createChanged("Delta"))));
        final String teamId = committedKey(bean(ScenarioTeamCommitService.class).commit(scenario), ScenarioEntityTargetType.Team);
        // Member bob belongs to the committed team.
        members().addResource(new ScenarioResourceAddRequest(scenario, teamId, member(20), Optional.empty(), Optional.of("bob")));
        // A second team with its member stays uncommitted, so that member points at an uncommitted
        // team.
        teams().addTeamWithResources(withMember("Not yet committed", "alice", 10));

        // The resource commit fails on that member.
        assertThrows(ScenarioUncommittedForeignKeyException.class, () -> bean(ScenarioResourceCommitService.class).commit(scenario));

        // Nothing of the failed commit stays: the committed team has no members, and bob's member
        // is still pending as ADDED in the scenario.
        assertTrue(bean(EnvironmentTeamService.class).getDeepTeams(Set.of(Long.parseLong(teamId))).get(Long.parseLong(teamId))
                .getResources().isEmpty());
        assertEquals(Optional.of(ScenarioType.ADDED), merged(teamId).iterator().next().getResources().iterator().next().getScenarioType());
    }

    @Test
    void commitWritesExcludedSprintsAndCapacityMeasurementOfAddedAndUpdatedTeamsToThePlanTeam() throws Exception
    {
        // The nine-field description also sets excluded sprints (eighth field) and the capacity
        // measurement as a string (ninth field).
        teams().addTeam(new DefaultScenarioAddRequest<>(scenario, new DefaultScenarioTeamDescription(ScenarioField.createChanged("Epsilon"),
                unchanged(), unchanged(), unchanged(), unchanged(), unchanged(), unchanged(), ScenarioField.createChanged(Set.of(7L)),
                ScenarioField.createChanged("DAYS"))));
        // On commit both values go to the plan team, with the string DAYS read back as the DAYS
        // enum value.
        final String teamId = committedKey(bean(ScenarioTeamCommitService.class).commit(scenario), ScenarioEntityTargetType.Team);
        // The fresh plan has exactly one plan team, so iterator().next() is this team.
        PlanTeam planTeam = bean(PlanTeamPersistence.class).getPlanTeams(Set.of(scenario.getPlanId())).iterator().next();
        assertEquals(Set.of(7L), planTeam.getExcludedSprints());
        assertEquals(Optional.of(CapacityMeasurement.DAYS), planTeam.getCapacityMeasurement());

        // An update replaces the excluded sprints with {5, 6} and switches the measurement to
        // STORY_POINTS.
        teams().updateTeam(new DefaultBatchScenarioUpdateRequest<>(scenario, new DefaultScenarioTeamDescription(unchanged(), unchanged(),
                unchanged(), unchanged(), unchanged(), unchanged(), unchanged(), ScenarioField.createChanged(Set.of(5L, 6L)),
                ScenarioField.createChanged("STORY_POINTS")), List.of(teamId)));
        bean(ScenarioTeamCommitService.class).commit(scenario);
        planTeam = bean(PlanTeamPersistence.class).getPlanTeams(Set.of(scenario.getPlanId())).iterator().next();
        assertEquals(Set.of(5L, 6L), planTeam.getExcludedSprints());
        assertEquals(Optional.of(CapacityMeasurement.STORY_POINTS), planTeam.getCapacityMeasurement());
        // After this commit the team has no pending change left.
        assertEquals(Optional.empty(), merged(teamId).iterator().next().getScenarioType());
    }

    @Test
    void updatesOfUnknownScenarioKeysWriteNoRowAndTheCommitsStillPass() throws Exception
    {
        // Keys that match no scenario item yield no UPDATED entry; the change count is empty
        // rather than an error.
        assertTrue(teams().updateTeam(new DefaultBatchScenarioUpdateRequest<>(scenario, team(unchanged()), List.of("s-ghost")))
                .getChangeCount().get(ScenarioEntityTargetType.Team, ScenarioType.UPDATED).isEmpty());
        assertTrue(members().updateResource(new DefaultBatchScenarioUpdateRequest<>(scenario, member(10), List.of("s-nobody")))
                .getChangeCount().get(ScenarioEntityTargetType.Resource, ScenarioType.UPDATED).isEmpty());

        // Committing with nothing pending completes without throwing.
        bean(ScenarioTeamCommitService.class).commit(scenario);
        bean(ScenarioResourceCommitService.class).commit(scenario);
    }

    /**
     * Merged plan team view for one key within the current scenario; empty once the team is
     * deleted in the scenario.
     */
    private Collection<DeepMergedPlanTeam> merged(final String teamKey) throws Exception
    {
        return bean(MergedTeamService.class).getMergedPlanTeamsByItemKeys(new TeamsForItemKeysGetRequest(scenario, List.of(teamKey)));
    }

    /**
     * A new team with the given title and one member for the named user with the given weekly
     * hours.
     */
    private ScenarioTeamWithResourcesAddRequest withMember(final String title, final String user, final double weeklyHours)
    {
        return new ScenarioTeamWithResourcesAddRequest(scenario, team(ScenarioField.createChanged(title)),
                List.of(new Member(null, Optional.of(user), member(weeklyHours))));
    }

    private DefaultBatchScenarioRevertRequest revert(final String itemKey, final ScenarioChangeSequence expected)
    {
        return new DefaultBatchScenarioRevertRequest(scenario, List.of(itemKey), expected);
    }

    /**
     * Scenario key of the first item of the type reported as ADDED; throws if none was added.
     */
    private static String single(final ScenarioOperationResult result, final ScenarioEntityTargetType type)
    {
        return result.getChangeCount().get(type, ScenarioType.ADDED).orElseThrow().iterator().next().getItemKey();
    }

    /**
     * A commit reports each added item also as updated under the key it was committed with, which has no range.
     */
    private static String committedKey(final ScenarioOperationResult result, final ScenarioEntityTargetType type)
    {
        // orElseThrow fails the test when the commit reported no rangeless UPDATED key of that
        // type.
        return result.getChangeCount().get(type, ScenarioType.UPDATED).orElseThrow().stream()
                .filter(key -> key.range().isEmpty()).findFirst().orElseThrow().getItemKey();
    }

    /**
     * Seven-field team description that changes only the title.
     */
    private static DefaultScenarioTeamDescription team(final ScenarioField<String> title)
    {
        return new DefaultScenarioTeamDescription(title, unchanged(), unchanged(), unchanged(), unchanged(), unchanged(), unchanged());
    }

    /**
     * Member description that changes only the weekly hours.
     */
    private static DefaultScenarioResourceDescription member(final double weeklyHours)
    {
        return new DefaultScenarioResourceDescription(ScenarioField.createChanged(weeklyHours), unchanged(), unchanged(), unchanged());
    }

    /**
     * Generic, so one helper fills unchanged fields of any type.
     */
    private static <T> ScenarioField<T> unchanged()
    {
        return ScenarioField.createUnchanged();
    }

    /**
     * Runs one SQL statement over its own JDBC connection, bypassing the context; the statement
     * and connection close on exit.
     */
    private static void execute(final String sql) throws Exception
    {
        try (Connection connection = DriverManager.getConnection(URL); Statement statement = connection.createStatement())
        {
            statement.execute(sql);
        }
    }

    /**
     * Fails for an unknown user; otherwise the user stays logged in for later service calls.
     */
    private static void signIn(final String user)
    {
        bean(JiraAuthenticationContext.class).setLoggedInUser(new ApplicationUser(bean(HostData.class).user(user).orElseThrow()));
    }

    private static ScenarioTeamService teams()
    {
        return bean(ScenarioTeamService.class);
    }

    private static ScenarioResourceService members()
    {
        return bean(ScenarioResourceService.class);
    }

    /**
     * Only valid after startContext has built the context.
     */
    private static <T> T bean(final Class<T> type)
    {
        return context.getBean(type);
    }
}
