/*
 * Drives the team and member REST routes by POSTing JSON as alice or bob and reading the answers
 * back through the same routes. Setup inserts one scenario row under a plan id and writes both
 * users' grants in a single database transaction. Every request body comes from body, which wraps
 * raw JSON fields with the plan and scenario ids, and ok posts it, asserts 200 and parses the
 * answer. All tests share that scenario and may run in any order, so each creates its own team and
 * reads only by the item keys it got back.
 */
package com.atlassian.rm.jpo.rest.service;

import com.atlassian.jira.standin.HostLauncher;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.common.persistence.transaction.Registry;
import com.atlassian.rm.common.persistence.transaction.TransactionHandler;
import com.atlassian.rm.jpo.api.permissions.data.Permission;
import com.atlassian.rm.jpo.core.permissions.PlanPermissionService;
import com.atlassian.rm.jpo.core.permissions.data.PermissionAssignment;
import com.atlassian.rm.jpo.core.scenario.schema.QScenario;
import com.atlassian.rm.jpo.core.scenario.schema.QScenarioFactory;
import com.atlassian.rm.jpo.env.permissions.PermissionHolder;
import com.atlassian.rm.jpo.env.permissions.PermissionHolderType;
import com.atlassian.rm.jpo.env.teams.EnvironmentTeamService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The team and member routes over HTTP against the started stand-in host, on a plan where alice holds EDIT and bob
 * VIEW.
 */
class TeamAndResourceRestEndPointsTest
{
    private static HostLauncher host;
    private static long planId;
    private static long scenarioId;

    @BeforeAll
    static void startHostWithPlanAndScenario() throws Exception
    {
        host = HostLauncher.start();
        // The plan id is a number from System.nanoTime; the scenario row and both grants carry it,
        // and this setup creates no plan for it.
        planId = System.nanoTime();
        final QScenario scenarios = bean(QScenarioFactory.class).table();
        // Inserts a scenario row with only the plan id set and returns its generated key, which
        // every request body sends as scenarioId.
        scenarioId = bean(DatabaseProvider.class).run(connection -> connection.query().insert(scenarios)
                .set(scenarios.planId(), planId).executeWithKey(Long.class));
        // Both grants go into one database transaction; the callback returns null as it has no
        // result.
        bean(TransactionHandler.class).inDatabaseTransaction(registry -> {
            grant(registry, "alice", Permission.EDIT);
            grant(registry, "bob", Permission.VIEW);
            return null;
        });
    }

    @AfterAll
    static void stopHost()
    {
        host.stop();
    }

    @Test
    void teamsAreAddedUpdatedDeletedRevertedAndReadMerged() throws Exception
    {
        // A new team answers with its item key, scenario type ADDED and a change list whose Team
        // ADDED entry names the same key.
        final JsonObject added = ok("alice", "team/addNew", "\"description\": {\"title\": {\"value\": \"Alpha\"}}");
        final String alpha = added.getAsJsonObject("team").get("itemKey").getAsString();
        assertEquals("ADDED", added.getAsJsonObject("team").get("scenarioType").getAsString());
        assertEquals(alpha, added.getAsJsonObject("changes").getAsJsonObject("Team").getAsJsonArray("ADDED").get(0).getAsString());

        // The single and batch updates change different fields of one team; bob then reads both
        // changes merged.
        ok("alice", "team/update", "\"itemKeys\": [\"" + alpha + "\"], \"description\": {\"velocity\": {\"value\": 12}}");
        ok("alice", "team/batchUpdate", "\"updates\": [{\"itemKeys\": [\"" + alpha + "\"], \"description\": {\"title\": {\"value\": \"Alpha 2\"}}}]");
        final JsonObject alphaRead = teams("bob", "get", alpha).get(0).getAsJsonObject();
        assertEquals("Alpha 2", alphaRead.get("title").getAsString());
        assertEquals(12.0, alphaRead.get("velocity").getAsDouble());

        // Adds a team with bob as a member of 30 weekly hours; the answer carries the member under
        // resources and bob under persons.
        final JsonObject beta = ok("alice", "team/addNewWithResources", "\"description\": {\"title\": {\"value\": \"Beta\"}},"
                + " \"members\": [{\"jiraUserKey\": \"bob\", \"description\": {\"weeklyHours\": {\"value\": 30}}}]");
        final String betaKey = beta.getAsJsonObject("team").get("itemKey").getAsString();
        final JsonObject member = beta.getAsJsonObject("team").getAsJsonArray("resources").get(0).getAsJsonObject();
        assertEquals(30.0, member.get("weeklyHours").getAsDouble());
        assertEquals("bob", beta.getAsJsonArray("persons").get(0).getAsJsonObject().get("jiraUserKey").getAsString());
        // Reading teams by a member's item key gives the team that holds that member.
        assertEquals(betaKey, teams("alice", "getForResources", member.get("itemKey").getAsString()).get(0).getAsJsonObject()
                .get("itemKey").getAsString());

        // After delete, a read by the key gives no team.
        ok("alice", "team/delete", "\"itemKeys\": [\"" + alpha + "\"]");
        assertEquals(0, teams("alice", "get", alpha).size());
        // changeSequence is pasted as its JSON text; reverting the added team with it removes the
        // team, so the read comes back empty.
        ok("alice", "team/revert", "\"itemKeys\": [\"" + betaKey + "\"], \"changeSequence\": " + beta.get("changeSequence"));
        assertEquals(0, teams("alice", "get", betaKey).size());
    }

    @Test
    void membersAreAddedUpdatedRevertedAndDeleted() throws Exception
    {
        // Each test makes its own team in the shared scenario.
        final String team = ok("alice", "team/addNew", "\"description\": {\"title\": {\"value\": \"Gamma\"}}")
                .getAsJsonObject("team").get("itemKey").getAsString();

        final JsonObject added = addMember("alice", team);
        final String member = added.get("resourceItemKey").getAsString();
        assertEquals("bob", added.getAsJsonObject("person").get("jiraUserKey").getAsString());
        // The update's answer is kept for its changeSequence, used by the revert below.
        final JsonObject updated = ok("alice", "resource/updateMember",
                "\"itemKeys\": [\"" + member + "\"], \"description\": {\"weeklyHours\": {\"value\": 25}}");
        assertEquals(25.0, members(team).get(0).getAsJsonObject().get("weeklyHours").getAsDouble());

        // Reverting with the update's sequence leaves the team with no members at all, not with
        // the 20 hours of the add.
        ok("alice", "resource/revertMember", "\"itemKeys\": [\"" + member + "\"], \"changeSequence\": " + updated.get("changeSequence"));
        assertEquals(0, members(team).size());

        // A member added afresh is then removed by deleteMember rather than by revert.
        final String again = addMember("alice", team).get("resourceItemKey").getAsString();
        assertEquals(1, members(team).size());
        ok("alice", "resource/deleteMember", "\"itemKeys\": [\"" + again + "\"]");
        assertEquals(0, members(team).size());
    }

    @Test
    void usersWithoutEditOnThePlanAreRefused() throws Exception
    {
        final String team = ok("alice", "team/addNew", "\"description\": {\"title\": {\"value\": \"Delta\"}}")
                .getAsJsonObject("team").get("itemKey").getAsString();

        // bob holds only VIEW, so each write route answers 403.
        assertEquals(403, post("bob", "team/addNew", body("\"description\": {\"title\": {\"value\": \"Bob's\"}}")).statusCode());
        assertEquals(403, post("bob", "resource/addMember", body("\"teamItemKey\": \"" + team + "\", \"jiraUserKey\": \"bob\","
                + " \"description\": {}")).statusCode());
        assertEquals(403, post("bob", "team/delete", body("\"itemKeys\": [\"" + team + "\"]")).statusCode());
        // alice holds EDIT, yet scenarioId -1 is refused too; this body is written out because
        // body would send the real scenario.
        assertEquals(403, post("alice", "team/get", "{\"planId\": " + planId + ", \"scenarioId\": -1, \"itemKeys\": []}").statusCode());
        // The team is still there after bob's refused delete.
        assertEquals(1, teams("bob", "get", team).size());
    }

    @Test
    void renameOfSharedTeamNeedsTheTeamManagementPermission() throws Exception
    {
        // The shared team is made through EnvironmentTeamService, apart from the plan, and added
        // to the scenario by its id, which is also its item key.
        final long shared = bean(EnvironmentTeamService.class).createTeam("Platform", Optional.empty(), true);
        assertEquals("Platform", ok("alice", "team/addShared", "\"teamId\": " + shared).getAsJsonObject("team").get("title").getAsString());

        // Renaming the shared team is refused to alice while the weekly-hours update below passes;
        // the read shows the title unchanged and the hours changed.
        assertEquals(403, post("alice", "team/update",
                body("\"itemKeys\": [\"" + shared + "\"], \"description\": {\"title\": {\"value\": \"Platform X\"}}")).statusCode());
        ok("alice", "team/update", "\"itemKeys\": [\"" + shared + "\"], \"description\": {\"weeklyHours\": {\"value\": 35}}");
        final JsonObject read = teams("alice", "get", String.valueOf(shared)).get(0).getAsJsonObject();
        assertEquals("Platform", read.get("title").getAsString());
        assertEquals(35.0, read.get("weeklyHours").getAsDouble());
    }

    /**
     * Always adds bob with 20 weekly hours; the answer holds resourceItemKey and person.
     */
    private static JsonObject addMember(final String user, final String team) throws Exception
    {
        return ok(user, "resource/addMember", "\"teamItemKey\": \"" + team + "\", \"jiraUserKey\": \"bob\","
                + " \"description\": {\"weeklyHours\": {\"value\": 20}}");
    }

    /**
     * Reads as alice and takes the resources of the first team returned, so the team must still
     * exist.
     */
    private static JsonArray members(final String team) throws Exception
    {
        return teams("alice", "get", team).get(0).getAsJsonObject().getAsJsonArray("resources");
    }

    /**
     * Posts to team/<route> with a single item key and returns the teams array of the answer.
     */
    private static JsonArray teams(final String user, final String route, final String itemKey) throws Exception
    {
        return ok(user, "team/" + route, "\"itemKeys\": [\"" + itemKey + "\"]").getAsJsonArray("teams");
    }

    /**
     * The response body is the failure message, so a refused call shows what the host answered.
     */
    private static JsonObject ok(final String user, final String route, final String fields) throws Exception
    {
        final HttpResponse<String> response = post(user, route, body(fields));
        assertEquals(200, response.statusCode(), response.body());
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }

    /**
     * fields is a raw JSON fragment placed inside the object after the plan and scenario ids, with
     * no escaping.
     */
    private static String body(final String fields)
    {
        return "{\"planId\": " + planId + ", \"scenarioId\": " + scenarioId + ", " + fields + "}";
    }

    /**
     * Basic authorization with the user name and an empty password, sent as a JSON POST to
     * /rest/<route>.
     */
    private static HttpResponse<String> post(final String user, final String route, final String json) throws Exception
    {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + host.port() + "/rest/" + route))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":").getBytes(StandardCharsets.UTF_8)))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Uses the caller's transaction registry, so both grants from setup are written in the same
     * transaction.
     */
    private static void grant(final Registry registry, final String user,
                              final Permission permission) throws Exception
    {
        bean(PlanPermissionService.class).establishPermission(registry, planId,
                new PermissionAssignment(new PermissionHolder(PermissionHolderType.USER, user), permission));
    }

    /**
     * Looks the type up in the started host's context.
     */
    private static <T> T bean(final Class<T> type)
    {
        return host.context().getBean(type);
    }
}
