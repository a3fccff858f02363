/*
 * Serves JSON POST endpoints under /resource that add, update, delete and revert team members
 * (resources) in a plan scenario. Each handler turns its Gson request into a system request with
 * toSystemRequest and checks team-level edit rights through SharedTeamPermissionService where that
 * applies. It then calls ScenarioResourceService and passes the outcome through a gatekeeper
 * service before wrapping it in an ok response. Adding a member also requires that the current
 * user can browse users, and it returns the merged person with the new resource key. Revert skips
 * the team-level check and uses the revert gatekeeper instead of the operation result gatekeeper.
 */
package com.atlassian.rm.jpo.rest.service.resource;

import com.atlassian.rm.common.env.user.EnvironmentUserService;
import com.atlassian.rm.jpo.api.permissions.data.Permission;
import com.atlassian.rm.jpo.core.person.PersonService;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioItemDeleteRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioRevertRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResultGatekeeperService;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioRevertResultGatekeeperService;
import com.atlassian.rm.jpo.core.scenario.common.result.VerifiedScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.common.result.changecount.ScenarioChangeCountGatekeeperService;
import com.atlassian.rm.jpo.core.scenario.resource.ScenarioResourceService;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResourceAddRequest;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResourceAddResponse;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResourceDescription;
import com.atlassian.rm.jpo.core.team.SharedTeamPermissionService;
import com.atlassian.rm.jpo.rest.common.GsonScenarioItemDeleteRequest;
import com.atlassian.rm.jpo.rest.common.GsonScenarioRevertRequest;
import com.atlassian.rm.jpo.rest.permissions.PortfolioPlanPermissions;
import com.atlassian.rm.jpo.rest.service.scenario.common.data.GsonScenarioModifyResult;

import jakarta.inject.Inject;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Response;

import java.util.Collections;

import org.springframework.stereotype.Component;

import static com.atlassian.rm.common.rest.tools.Responses.forbidden;
import static com.atlassian.rm.common.rest.tools.Responses.ok;
import static jakarta.ws.rs.core.MediaType.APPLICATION_JSON;

/**
 * The EDIT plan permission annotation is placed on the class, and none of the methods here carry
 * their own.
 */
@Path("/resource")
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
@Component("com.atlassian.rm.jpo.rest.service.resource.ResourceRestEndPoint")
@PortfolioPlanPermissions(Permission.EDIT)
public class ResourceRestEndPoint {
    /**
     * Collaborators are set once by the injecting constructor and never reassigned, so the
     * endpoint holds no per-request state.
     */
    private final ScenarioResourceService scenarioResourceService;
    private final ScenarioChangeCountGatekeeperService changeCountGatekeeperService;
    private final ScenarioOperationResultGatekeeperService operationResultGatekeeperService;
    private final ScenarioRevertResultGatekeeperService revertResultGatekeeperService;
    private final PersonService personService;
    private final EnvironmentUserService environmentUserService;
    private final SharedTeamPermissionService sharedTeamPermissionService;

    @Inject
    public ResourceRestEndPoint(final ScenarioResourceService scenarioResourceService,
                                final ScenarioChangeCountGatekeeperService changeCountGatekeeperService,
                                final ScenarioOperationResultGatekeeperService operationResultGatekeeperService,
                                final ScenarioRevertResultGatekeeperService revertResultGatekeeperService,
                                final PersonService personService,
                                final EnvironmentUserService environmentUserService,
                                final SharedTeamPermissionService sharedTeamPermissionService) {
        this.scenarioResourceService = scenarioResourceService;
        this.changeCountGatekeeperService = changeCountGatekeeperService;
        this.operationResultGatekeeperService = operationResultGatekeeperService;
        this.revertResultGatekeeperService = revertResultGatekeeperService;
        this.personService = personService;
        this.environmentUserService = environmentUserService;
        this.sharedTeamPermissionService = sharedTeamPermissionService;
    }

    /**
     * Add member to a team
     */
    @POST
    @Path("addMember")
    public Response addMember(final GsonScenarioResourceAddRequest gsonScenarioResourceAddRequest) throws Exception {
        // The browse-users check runs before the request is even converted, so a user who may not
        // browse users gets forbidden and no service is called.
        final boolean canBrowseUsers = environmentUserService.canBrowseUsers();
        if (canBrowseUsers) {
            final ScenarioResourceAddRequest addRequest = gsonScenarioResourceAddRequest.toSystemRequest();

            // Edit rights are checked on the target team of the new member; the single key is
            // wrapped in a list because canEditTeams takes a collection.
            if (!sharedTeamPermissionService.canEditTeams(Collections.singletonList(addRequest.getTeamItemKey()))) {
                return forbidden();
            }

            // The member is added only after both the browse and the team checks have passed.
            final ScenarioResourceAddResponse response = scenarioResourceService.addResource(addRequest);
            // The person is looked up by the person key that addResource returned, in the same
            // scenario. The change count gatekeeper is handed to the Gson factory instead of
            // calling a verify step here.
            return ok(GsonScenarioResourceAddResponse.create(addRequest.getScenario(), response.getResourceItemKey(),
                    personService.getMergedPerson(addRequest.getScenario(), response.getPersonItemKey()),
                    response.getOperationResult(), changeCountGatekeeperService));
        } else {
            return forbidden();
        }
    }

    /**
     * update a resource
     */
    @POST
    @Path("updateMember")
    public Response updateMember(
            final GsonScenarioResourceUpdateRequest gsonScenarioResourceUpdateRequest) throws Exception {
        final BatchScenarioUpdateRequest<ScenarioResourceDescription> updateRequest =
                gsonScenarioResourceUpdateRequest.toSystemRequest();

        // Unlike add, which checks a team key directly, update passes resource item keys and
        // checks edit rights on the teams that own those resources.
        if (!sharedTeamPermissionService.canEditTeamsOfResources(updateRequest.getItemKeys())) {
            return forbidden();
        }

        // Only the verified result is serialized; the raw operation result from updateResource
        // never reaches the client.
        final ScenarioOperationResult operationResult = scenarioResourceService.updateResource(updateRequest);
        final VerifiedScenarioOperationResult verifiedResult =
                operationResultGatekeeperService.verify(updateRequest.getScenario(), operationResult);

        return ok(GsonScenarioModifyResult.fromScenarioOperationResult(verifiedResult));
    }


    /**
     * delete resources
     */
    @POST
    @Path("deleteMember")
    public Response deleteMember(final GsonScenarioItemDeleteRequest gsonScenarioResourceDeleteRequest)
            throws Exception {
        final BatchScenarioItemDeleteRequest deleteRequest = gsonScenarioResourceDeleteRequest.toSystemRequest();

        // Delete applies the same resource-to-team permission check as update, before anything is
        // removed.
        if (!sharedTeamPermissionService.canEditTeamsOfResources(deleteRequest.getItemKeys())) {
            return forbidden();
        }

        final ScenarioOperationResult operationResult = scenarioResourceService.deleteResource(deleteRequest);
        final VerifiedScenarioOperationResult verifiedResult =
                operationResultGatekeeperService.verify(deleteRequest.getScenario(), operationResult);

        return ok(GsonScenarioModifyResult.fromScenarioOperationResult(verifiedResult));
    }

    /**
     * revert resources
     */
    @POST
    @Path("revertMember")
    public Response revertMember(final GsonScenarioRevertRequest revertRequest) throws Exception {
        BatchScenarioRevertRequest batchScenarioRevertRequest = revertRequest.toSystemRequest();

        // Revert has no team-level permission check; only the class-level EDIT permission applies.
        final ScenarioOperationResult operationResult = scenarioResourceService.revertResource(batchScenarioRevertRequest);
        // Revert results are verified by the revert gatekeeper rather than the operation result
        // gatekeeper used by update and delete.
        final VerifiedScenarioOperationResult verifiedResult =
                revertResultGatekeeperService.verify(batchScenarioRevertRequest.getScenario(), operationResult);

        return ok(GsonScenarioModifyResult.fromScenarioOperationResult(verifiedResult));
    }

}
