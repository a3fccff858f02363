/*
 * Serves JSON POST endpoints under /team that create teams, attach shared teams, update, delete
 * and revert teams in a plan scenario, and read merged team data. Writes follow the path convert,
 * then ScenarioTeamService, then a gatekeeper verify. Creating a team and adding a shared team
 * then reload the team through MergedTeamService in getTeamData and return it with its people and
 * the verified result. Read endpoints fetch DeepMergedPlanTeam objects and flatten them into Gson
 * teams plus a list of persons with no duplicates. Team-level rights from
 * SharedTeamPermissionService are checked only for updates that change a team title.
 */
package com.atlassian.rm.jpo.rest.service.team;

import com.atlassian.rm.common.basics.persistence.PersistenceException;
import com.atlassian.rm.jpo.api.permissions.data.Permission;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.core.rank.RangedItemKey;
import com.atlassian.rm.jpo.core.resource.ResourceService;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityTargetType;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioItemDeleteRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioRevertRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.ScenarioAddRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResultGatekeeperService;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioRevertResultGatekeeperService;
import com.atlassian.rm.jpo.core.scenario.common.result.VerifiedScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.team.ScenarioTeamService;
import com.atlassian.rm.jpo.core.scenario.team.data.BatchScenarioTeamUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeamDescription;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeamUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeamWithResourcesAddRequest;
import com.atlassian.rm.jpo.core.team.SharedTeamPermissionService;
import com.atlassian.rm.jpo.core.team.data.DeepMergedPlanTeam;
import com.atlassian.rm.jpo.core.team.data.DeepMergedResource;
import com.atlassian.rm.jpo.core.team.data.TeamsForItemKeysGetRequest;
import com.atlassian.rm.jpo.core.team.merging.MergedTeamService;
import com.atlassian.rm.jpo.rest.common.GsonScenarioItemDeleteRequest;
import com.atlassian.rm.jpo.rest.common.GsonScenarioRevertRequest;
import com.atlassian.rm.jpo.rest.permissions.PortfolioPlanPermissions;
import com.atlassian.rm.jpo.rest.service.person.list.GsonPerson;
import com.atlassian.rm.jpo.rest.service.scenario.common.data.GsonScenarioModifyResult;
import com.atlassian.rm.jpo.rest.service.team.list.GsonDeepTeam;
import com.atlassian.rm.jpo.rest.service.team.list.GsonListTeamsResponse;
import com.atlassian.rm.jpo.rest.service.team.list.GsonTeamResponse;
import com.google.common.collect.Collections2;

import jakarta.inject.Inject;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.stereotype.Component;

import static com.atlassian.rm.common.rest.tools.Responses.forbidden;
import static com.atlassian.rm.common.rest.tools.Responses.ok;
import static com.atlassian.rm.jpo.basics.scenario.ScenarioType.ADDED;
import static com.google.common.collect.Lists.newArrayList;
import static jakarta.ws.rs.core.MediaType.APPLICATION_JSON;

/**
 * No permission annotation sits on the class; each endpoint declares its own, with EDIT on writes
 * and the bare annotation on the two read endpoints.
 */
@Path("/team")
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
@Component("com.atlassian.rm.jpo.rest.service.team.TeamRestEndPoint")
public class TeamRestEndPoint {
    private final MergedTeamService mergedTeamService;
    private final ScenarioTeamService scenarioTeamService;
    private final ResourceService resourceService;
    private final ScenarioOperationResultGatekeeperService operationResultGatekeeperService;
    private final ScenarioRevertResultGatekeeperService revertResultGatekeeperService;
    private final SharedTeamPermissionService sharedTeamPermissionService;

    @Inject
    public TeamRestEndPoint(final ScenarioTeamService scenarioTeamService,
                            final MergedTeamService mergedTeamService,
                            final ResourceService resourceService,
                            final ScenarioOperationResultGatekeeperService operationResultGatekeeperService,
                            final ScenarioRevertResultGatekeeperService revertResultGatekeeperService,
                            final SharedTeamPermissionService sharedTeamPermissionService) {
        this.scenarioTeamService = scenarioTeamService;
        this.mergedTeamService = mergedTeamService;
        this.resourceService = resourceService;
        this.operationResultGatekeeperService = operationResultGatekeeperService;
        this.revertResultGatekeeperService = revertResultGatekeeperService;
        this.sharedTeamPermissionService = sharedTeamPermissionService;
    }

    /**
     * create a team
     */
    @POST
    @Path("addNew")
    @PortfolioPlanPermissions(Permission.EDIT)
    public Response createTeam(final GsonTeamAddRequest gsonScenarioTeamAddRequest) throws Exception {
        final ScenarioAddRequest<ScenarioTeamDescription> scenarioTeamAddRequest =
                gsonScenarioTeamAddRequest.toSystemRequest();

        // A new team is added to the scenario, and its key is read back from the unverified
        // operation result.
        final ScenarioOperationResult operationResult = scenarioTeamService.addTeam(scenarioTeamAddRequest);
        final VerifiedScenarioOperationResult verifiedResult =
                operationResultGatekeeperService.verify(gsonScenarioTeamAddRequest.getScenario(), operationResult);

        // getSingleKey returns an Optional; if it is empty, get() throws NoSuchElementException
        // and no response is built. Otherwise the team is reloaded so the response carries full
        // merged team data.
        return getTeamData(scenarioTeamAddRequest.getScenario(),
                operationResult.getSingleKey().get().getItemKey(),
                verifiedResult);
    }

    /**
     * create a team with resources
     */
    @POST
    @Path("addNewWithResources")
    @PortfolioPlanPermissions(Permission.EDIT)
    public Response createTeamWithResources(final GsonTeamWithResourcesAddRequest gsonAddRequest) throws Exception {
        final ScenarioTeamWithResourcesAddRequest scenarioAddRequest = gsonAddRequest.toSystemRequest();

        final ScenarioOperationResult operationResult = scenarioTeamService.addTeamWithResources(scenarioAddRequest);
        final VerifiedScenarioOperationResult verifiedResult =
                operationResultGatekeeperService.verify(gsonAddRequest.getScenario(), operationResult);

        // The key is taken from the change count's Team/ADDED entries rather than from a single
        // key, so only a key recorded as an added team is used.
        final String teamItemKey = extractTeamItemKey(operationResult);

        return getTeamData(scenarioAddRequest.getScenario(), teamItemKey, verifiedResult);
    }

    /**
     * Returns the first key in the Team/ADDED set. An empty Optional or an empty set throws
     * NoSuchElementException. With several added teams, the key returned depends on the set's
     * iteration order.
     */
    private String extractTeamItemKey(final ScenarioOperationResult operationResult) {
        final Optional<Set<RangedItemKey>> addedTeamKeys = operationResult.getChangeCount()
                .get(ScenarioEntityTargetType.Team, ADDED);
        return addedTeamKeys.get().iterator().next().getItemKey();
    }

    /**
     * add existing team
     */
    @POST
    @Path("addShared")
    @PortfolioPlanPermissions(Permission.EDIT)
    public Response addExistingTeam(final GsonTeamAddExistingRequest gsonTeamAddExistingRequest) throws Exception {
        final BatchScenarioUpdateRequest<ScenarioTeamDescription> systemRequest =
                gsonTeamAddExistingRequest.toSystemRequest();
        // Attaching a shared team is carried out as a team update on the scenario. No
        // canRenameTeams check runs here, only the method's EDIT permission.
        final ScenarioOperationResult operationResult = scenarioTeamService.updateTeam(systemRequest);
        final VerifiedScenarioOperationResult verifiedResult =
                operationResultGatekeeperService.verify(systemRequest.getScenario(), operationResult);

        // The team is reloaded by its numeric id turned into a string, for example id 42 becomes
        // key "42".
        return getTeamData(systemRequest.getScenario(),
                String.valueOf(gsonTeamAddExistingRequest.getTeamId()),
                verifiedResult);
    }

    /**
     * update a team
     */
    @POST
    @Path("update")
    @PortfolioPlanPermissions(Permission.EDIT)
    public Response updateTeam(final GsonTeamUpdate gsonScenarioTeamUpdateRequest) throws Exception {
        final ScenarioTeamUpdateRequest systemRequest = gsonScenarioTeamUpdateRequest.toSystemRequest();
        // The single update is wrapped in a one-element batch so it goes through the same rename
        // check and batch updateTeam call as batchUpdate.
        final BatchScenarioTeamUpdateRequest batchScenarioTeamUpdateRequest = new BatchScenarioTeamUpdateRequest(
                gsonScenarioTeamUpdateRequest.getScenario(),
                newArrayList(systemRequest));

        // If any renamed team may not be edited, the whole request is refused before any update is
        // applied.
        if (!canRenameTeams(batchScenarioTeamUpdateRequest)) {
            return forbidden();
        }

        final ScenarioOperationResult operationResult = scenarioTeamService.updateTeam(batchScenarioTeamUpdateRequest);
        final VerifiedScenarioOperationResult verifiedResult =
                operationResultGatekeeperService.verify(batchScenarioTeamUpdateRequest.getScenario(), operationResult);

        return ok(GsonScenarioModifyResult.fromScenarioOperationResult(verifiedResult));
    }

    /**
     * Update multiple teams
     */
    @POST
    @Path("batchUpdate")
    @PortfolioPlanPermissions(Permission.EDIT)
    public Response batchUpdate(final GsonBatchTeamUpdateRequest gsonBatchTeamUpdateRequest) throws Exception {
        final BatchScenarioTeamUpdateRequest systemRequest = gsonBatchTeamUpdateRequest.toSystemRequest();

        // One refused rename rejects the entire batch, including entries that change nothing but
        // other fields.
        if (!canRenameTeams(systemRequest)) {
            return forbidden();
        }

        final ScenarioOperationResult operationResult = scenarioTeamService.updateTeam(systemRequest);
        final VerifiedScenarioOperationResult verifiedResult =
                operationResultGatekeeperService.verify(systemRequest.getScenario(), operationResult);

        return ok(GsonScenarioModifyResult.fromScenarioOperationResult(verifiedResult));
    }

    /**
     * delete teams
     */
    @POST
    @Path("delete")
    @PortfolioPlanPermissions(Permission.EDIT)
    public Response deleteTeams(final GsonScenarioItemDeleteRequest gsonScenarioTeamDeleteRequest) throws Exception {
        final BatchScenarioItemDeleteRequest scenarioTeamDeleteRequest = gsonScenarioTeamDeleteRequest.toSystemRequest();
        // Deleting teams has no team-level permission check; only the EDIT plan permission
        // applies.
        final ScenarioOperationResult operationResult = scenarioTeamService.deleteTeam(scenarioTeamDeleteRequest);
        final VerifiedScenarioOperationResult verifiedResult =
                operationResultGatekeeperService.verify(scenarioTeamDeleteRequest.getScenario(), operationResult);

        return ok(GsonScenarioModifyResult.fromScenarioOperationResult(verifiedResult));
    }

    /**
     * revert teams
     */
    @POST
    @Path("revert")
    @PortfolioPlanPermissions(Permission.EDIT)
    public Response revertTeams(final GsonScenarioRevertRequest gsonScenarioTeamRevertRequest) throws Exception {
        BatchScenarioRevertRequest revertRequest = gsonScenarioTeamRevertRequest.toSystemRequest();

        final ScenarioOperationResult operationResult = scenarioTeamService.revertTeam(revertRequest);
        // The revert gatekeeper verifies this result, matching the resource revert endpoint.
        final VerifiedScenarioOperationResult verifiedResult =
                revertResultGatekeeperService.verify(revertRequest.getScenario(), operationResult);

        return ok(GsonScenarioModifyResult.fromScenarioOperationResult(verifiedResult));
    }

    /**
     * get team information for item keys
     */
    @POST
    @Path("get")
    @PortfolioPlanPermissions
    public Response getTeamsForIds(GsonTeamsForItemKeysRequest request) throws Exception {
        final TeamsForItemKeysGetRequest systemRequest = request.toSystemRequest();
        // The request's item keys are treated as team keys and looked up directly.
        final Collection<DeepMergedPlanTeam> mergedPlanTeams =
                mergedTeamService.getMergedPlanTeamsByItemKeys(systemRequest);
        return transformMergedPlanTeams(mergedPlanTeams);
    }

    /**
     * get team information for resources.
     */
    @POST
    @Path("getForResources")
    @PortfolioPlanPermissions
    public Response getTeamsForResources(GsonTeamsForItemKeysRequest request) throws Exception {
        final TeamsForItemKeysGetRequest systemRequest = request.toSystemRequest();
        final Scenario scenario = systemRequest.getScenario();
        // Resource keys go through a HashSet to drop duplicates and are then mapped to the keys of
        // the teams they belong to.
        final Collection<String> teamItemKeys =
                resourceService.getTeamItemKeys(scenario, new HashSet<>(systemRequest.getItemKeys()));

        // With no owning teams, an empty teams and persons response is returned without calling
        // the merged team service.
        if (teamItemKeys.isEmpty()) {
            return transformMergedPlanTeams(new ArrayList<>());
        }

        // A fresh request is built with the same scenario and the resolved team keys, so the
        // result matches what getTeamsForIds would return for those team keys.
        final Collection<DeepMergedPlanTeam> mergedPlanTeams = mergedTeamService.getMergedPlanTeamsByItemKeys(
                new TeamsForItemKeysGetRequest(scenario, new ArrayList<>(teamItemKeys)));

        return transformMergedPlanTeams(mergedPlanTeams);
    }

    /**
     * Collects the item keys of only those update requests whose title is marked changed; changes
     * to other fields add nothing. With no renames, canEditTeams receives an empty list and its
     * answer for that case decides the result.
     */
    private boolean canRenameTeams(final BatchScenarioTeamUpdateRequest batchUpdateRequest)
            throws Exception {
        final List<String> renamedTeamItemKeys = new ArrayList<>();

        for (ScenarioTeamUpdateRequest updateRequest : batchUpdateRequest.getUpdateRequests()) {
            if (updateRequest.getDescription().getTitle().isChanged()) {
                renamedTeamItemKeys.addAll(updateRequest.getItemKeys());
            }
        }

        return sharedTeamPermissionService.canEditTeams(renamedTeamItemKeys);
    }

    /**
     * Collections2.transform returns a lazy view, so each team is converted to Gson only when the
     * view is copied into the ArrayList below.
     */
    private Response transformMergedPlanTeams(final Collection<DeepMergedPlanTeam> mergedPlanTeams) {
        final Collection<GsonDeepTeam> gsonMergedPlanTeams =
                Collections2.transform(mergedPlanTeams, GsonDeepTeam.TO_GSON::apply);
        // Persons are keyed by person item key, so someone in two teams is listed once. For
        // example, team A with p1 and p2 plus team B with p2 yields two persons. A later put
        // replaces the earlier entry, and the order follows the HashMap rather than the team
        // order.
        final Map<String, GsonPerson> personMap = new HashMap<>();
        for (final DeepMergedPlanTeam team : mergedPlanTeams) {
            for (final DeepMergedResource resource : team.getResources()) {
                personMap.put(resource.getPersonItemKey(), GsonPerson.TO_GSON.apply(resource.getPerson()));
            }
        }
        final List<GsonPerson> gsonMergedPersons = new ArrayList<>(personMap.values());

        return ok(new GsonListTeamsResponse(
                new ArrayList<>(gsonMergedPlanTeams),
                new ArrayList<>(gsonMergedPersons)));
    }

    /**
     * Reloads the team by key from the merged team service. An empty result raises
     * PersistenceException naming the key and scenario. Otherwise only the first team returned is
     * used.
     */
    private Response getTeamData(final Scenario scenario,
                                 final String teamItemKey,
                                 final VerifiedScenarioOperationResult operationResult) throws Exception {
        final Collection<DeepMergedPlanTeam> planTeams =
                mergedTeamService.getMergedPlanTeamsByItemKeys(new TeamsForItemKeysGetRequest(scenario, newArrayList(teamItemKey)));

        if (planTeams.isEmpty()) {
            throw new PersistenceException(String.format("could not load data of team %s for scenario %s",
                    teamItemKey, scenario));
        } else {
            return generateTeamResponse(planTeams.iterator().next(), operationResult);
        }
    }

    /**
     * Builds the single-team response, removing duplicate persons by person item key the same way
     * transformMergedPlanTeams does for many teams.
     */
    private Response generateTeamResponse(final DeepMergedPlanTeam mergedPlanTeam,
                                          final VerifiedScenarioOperationResult operationResult) {
        final GsonDeepTeam gsonDeepTeam = GsonDeepTeam.TO_GSON.apply(mergedPlanTeam);

        final Map<String, GsonPerson> personMap = new HashMap<>();
        for (final DeepMergedResource resource : mergedPlanTeam.getResources()) {
            personMap.put(resource.getPersonItemKey(), GsonPerson.TO_GSON.apply(resource.getPerson()));
        }
        final List<GsonPerson> gsonMergedPersons = new ArrayList<>(personMap.values());

        // The verified result is attached so clients get the team, its people and the change
        // outcome in one response.
        return ok(GsonTeamResponse.create(gsonDeepTeam,
                new ArrayList<>(gsonMergedPersons),
                operationResult));
    }
}
