/*
 * Boots one host for all tests with the simple-plans flag on and a named in-memory H2 database,
 * logs alice in, and creates two plans with their issue sources through the plugin's own beans in
 * this JVM. Two scenarios and a system-admin grant are then written by plain JDBC to the same
 * database URL. The tests call pages over real HTTP as alice, bob or admin through get and body,
 * and compare status codes, Location headers and JSON bodies. The ids kept in the static fields
 * tie this setup to the expected responses.
 */
package com.atlassian.rm.jpo.plugin.views;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.standin.HostData;
import com.atlassian.jira.standin.HostLauncher;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.rm.jpo.api.permissions.data.Permission;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceType;
import com.atlassian.rm.jpo.basics.issuesource.Source;
import com.atlassian.rm.jpo.core.issuesource.CreateIssueSourceRequest;
import com.atlassian.rm.jpo.core.issuesource.IssueSourcePersistence;
import com.atlassian.rm.jpo.core.permissions.data.PermissionAssignment;
import com.atlassian.rm.jpo.core.plan.CreatePlanRequestBuilder;
import com.atlassian.rm.jpo.core.plan.PlanService;
import com.atlassian.rm.jpo.core.plan.data.PlanningUnit;
import com.atlassian.rm.jpo.env.permissions.PermissionHolder;
import com.atlassian.rm.jpo.env.permissions.PermissionHolderType;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PagesOverHttpTest
{
    /**
     * Both paths are relative to the host root; BASIC_PLAN ends in "?id=" so a plan id is appended
     * to it.
     */
    private static final String LABS = "/data/com.atlassian.rm.jpo.plugin.views.labs.data.LabsFeaturesInformationProvider";
    private static final String BASIC_PLAN = "/data/com.atlassian.rm.jpo.plugin.views.setup.data.BasicPlanInformationProvider?id=";

    private static HostLauncher host;
    private static long planId;
    private static long privatePlanId;
    private static long defaultScenarioId;
    private static long otherScenarioId;
    /**
     * In the order the basic-plan test expects them in the response: the plan's own first source,
     * then project 10001, then the filter.
     */
    private static List<Long> sourceIds;

    @BeforeAll
    static void startHostWithPlans() throws Exception
    {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory H2 database open while no connection is
        // held, so the test's own JDBC connection below, opened with the same URL, reaches the
        // same database.
        System.setProperty("jpo.feature.simplePlans", "true");
        System.setProperty("plugin.db.url", "jdbc:h2:mem:views;DB_CLOSE_DELAY=-1");
        host = HostLauncher.start();
        // Plan creation below runs after alice is set as the logged-in user; orElseThrow stops the
        // setup when the host data has no alice.
        host.context().getBean(JiraAuthenticationContext.class)
                .setLoggedInUser(new ApplicationUser(host.context().getBean(HostData.class).user("alice").orElseThrow()));
        final PlanService plans = host.context().getBean(PlanService.class);
        planId = plans.createPlan(planRequest("Open").build());
        // Only alice holds EDIT on this plan, which the last assertion of the redirect test relies
        // on to get no-plan-permission for bob.
        privatePlanId = plans.createPlan(planRequest("Private").setPermissions(Optional.of(List.of(
                new PermissionAssignment(new PermissionHolder(PermissionHolderType.USER, "alice"), Permission.EDIT)))).build());
        final IssueSourcePersistence sources = host.context().getBean(IssueSourcePersistence.class);
        // The first id is the source made from planRequest's description (project 10000), read
        // back from the plan because createPlan returns only the plan id.
        sourceIds = List.of(plans.getPlan(planId).orElseThrow().getIssueSources().get(0).getId(),
                sources.create(new CreateIssueSourceRequest(planId, IssueSourceType.Project, "10001")),
                sources.create(new CreateIssueSourceRequest(planId, IssueSourceType.Filter, "10000")));
        // A fourth source, not kept in sourceIds; the basic-plan test expects exactly three
        // sources, so this project 99999 must be left out of that response.
        sources.create(new CreateIssueSourceRequest(planId, IssueSourceType.Project, "99999"));
        try (Connection connection = DriverManager.getConnection(System.getProperty("plugin.db.url"));
             PreparedStatement scenario = connection.prepareStatement("INSERT INTO SCENARIO (PLAN_ID, TITLE) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS);
             PreparedStatement grant = connection.prepareStatement(
                     "INSERT INTO PLUGIN_PERMISSION (TARGET_TYPE, TARGET_ID, HOLDER_TYPE, HOLDER_ID) VALUES ('system', 'admin', 'user', ?)"))
        {
            // Inserted first, so the redirect test expects this scenario when no sid is given.
            defaultScenarioId = insertScenario(scenario);
            otherScenarioId = insertScenario(scenario);
            // Only admin gets this grant; the labs test expects 200 for admin and 403 for bob.
            grant.setString(1, "admin");
            grant.executeUpdate();
        }
    }

    @AfterAll
    static void stopHost()
    {
        // System properties are JVM-wide, so clearing them keeps the flag and database URL out of
        // later test classes in the same JVM.
        host.stop();
        System.clearProperty("jpo.feature.simplePlans");
        System.clearProperty("plugin.db.url");
    }

    @Test
    void simplePlansRedirectsToTheRequestedOrDefaultScenarioOrNamesWhyNot() throws Exception
    {
        // Expected Location prefix; each case appends its scenario id.
        final String planView = "http://127.0.0.1:" + host.port() + "/secure/PortfolioPlanView.jspa?id=" + planId + "&sid=";
        for (final Map.Entry<String, Long> redirect : Map.of("?id=" + planId, defaultScenarioId,
                "?id=" + planId + "&sid=" + otherScenarioId, otherScenarioId).entrySet())
        {
            // HttpClient.newHttpClient follows no redirects by default, so the 302 and its
            // Location header reach the assertion.
            final HttpResponse<String> response = get("alice", "/secure/SimplePlansView.jspa" + redirect.getKey());
            // Status and Location are compared as one list so a failure shows both.
            assertEquals(List.of(302, Optional.of(planView + redirect.getValue())),
                    List.of(response.statusCode(), response.headers().firstValue("Location")));
        }
        // A missing plan and a non-numeric id both give plan-not-found; a known plan with an
        // unknown sid gives scenario-not-found. The query is the failure message.
        for (final Map.Entry<String, String> result : Map.of("?id=999999", "plan-not-found", "?id=abc", "plan-not-found",
                "?id=" + planId + "&sid=999999", "scenario-not-found").entrySet())
        {
            assertEquals(result.getValue(), body("alice", result.getKey()), result.getKey());
        }
        assertEquals("no-plan-permission", body("bob", "?id=" + privatePlanId));
    }

    @Test
    void labsFeaturesAreListedForAPluginAdminOnly() throws Exception
    {
        final HttpResponse<String> response = get("admin", LABS);
        assertEquals(200, response.statusCode());
        // Gson's parseString is lenient, so unquoted keys and single quotes parse; the trees are
        // compared so array order counts and object key order does not.
        assertEquals(JsonParser.parseString("{features: [{key: 'simplePlans', enabled: true}, {key: 'customSchedulingDates', enabled: false}]}"),
                JsonParser.parseString(response.body()));
        assertEquals(403, get("bob", LABS).statusCode());
    }

    @Test
    void basicPlanInformationHasTheLiveIssueSourcesForAViewerOnly() throws Exception
    {
        final HttpResponse<String> response = get("alice", BASIC_PLAN + planId);
        assertEquals(200, response.statusCode());
        // A source without a title, such as project 10001 here, must have no title key at all.
        assertEquals(JsonParser.parseString("{plan: {id: " + planId + ", title: 'Open', issueSources: ["
                + "{id: " + sourceIds.get(0) + ", type: 'Project', value: '10000', title: 'Demo'},"
                + "{id: " + sourceIds.get(1) + ", type: 'Project', value: '10001'},"
                + "{id: " + sourceIds.get(2) + ", type: 'Filter', value: '10000', title: 'Open work'}]}}"), JsonParser.parseString(response.body()));
        assertEquals(403, get("bob", BASIC_PLAN + privatePlanId).statusCode());
    }

    /**
     * Every plan gets one project source, 10000, keyed by 1 in the description map, and story
     * points as its planning unit.
     */
    private static CreatePlanRequestBuilder planRequest(final String title)
    {
        return CreatePlanRequestBuilder.builder().setTitle(Optional.of(title)).setPlanningUnit(PlanningUnit.StoryPoints)
                .setSourceDescriptions(Map.of(1L, new Source(IssueSourceType.Project, "10000")));
    }

    /**
     * Reuses the one prepared statement, so both scenarios get the same plan and title and differ
     * only in their generated key.
     */
    private static long insertScenario(final PreparedStatement insert) throws Exception
    {
        insert.setLong(1, planId);
        insert.setString(2, "Scenario");
        insert.executeUpdate();
        try (ResultSet keys = insert.getGeneratedKeys())
        {
            keys.next();
            return keys.getLong(1);
        }
    }

    /**
     * Always calls SimplePlansView.jspa; when no redirect is made its body is the reason string
     * the test compares.
     */
    private static String body(final String user, final String query) throws Exception
    {
        return get(user, "/secure/SimplePlansView.jspa" + query).body();
    }

    /**
     * Sends Basic authorization with the user name and an empty password, e.g. "alice:" in Base64;
     * a new client per call has no cookie handler, so no session carries over between requests.
     */
    private static HttpResponse<String> get(final String user, final String path) throws Exception
    {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + host.port() + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":").getBytes(StandardCharsets.UTF_8))).build(),
                HttpResponse.BodyHandlers.ofString());
    }
}
