/*
 * Runs every team change through DatabaseProvider.run, which passes a connection to a lambda; the
 * ScenarioTeamPersistence calls in that lambda use the connection, and the ScenarioOperationResult
 * they build is returned to the caller. Adding a team with members follows a fixed order. The team
 * is stored first, then its item key is read back, then one resource is added per member against
 * that key, and each resource result is folded into the team's result. The per-description batch
 * update starts from an empty result and folds in one persistence update per entry. The service
 * keeps no state beyond its three injected collaborators.
 */
package com.atlassian.rm.jpo.core.scenario.team;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioItemDeleteRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioRevertRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultBatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultScenarioAddRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.ScenarioAddRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.resource.ScenarioResourceService;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResourceAddRequest;
import com.atlassian.rm.jpo.core.scenario.team.data.BatchScenarioTeamUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeamDescription;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeamUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeamWithResourcesAddRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Changes the teams of a scenario. A committed team, also a shared team new to the plan, is changed under its id.
 */
@Component("com.atlassian.rm.jpo.core.scenario.team.ScenarioTeamService")
public class ScenarioTeamService
{
    private final DatabaseProvider databaseProvider;
    private final ScenarioTeamPersistence teamPersistence;
    private final ScenarioResourceService resourceService;

    @Autowired
    public ScenarioTeamService(final DatabaseProvider databaseProvider, final ScenarioTeamPersistence teamPersistence,
                               final ScenarioResourceService resourceService)
    {
        this.databaseProvider = databaseProvider;
        this.teamPersistence = teamPersistence;
        this.resourceService = resourceService;
    }

    /**
     * Stores one team from the request and returns the persistence result unchanged.
     */
    public ScenarioOperationResult addTeam(final ScenarioAddRequest<ScenarioTeamDescription> request) throws Exception
    {
        return databaseProvider.run(connection -> teamPersistence.add(connection, request));
    }

    public ScenarioOperationResult addTeamWithResources(final ScenarioTeamWithResourcesAddRequest request) throws Exception
    {
        // The scenario is read once, so the team and every member resource are added to the same
        // scenario.
        final Scenario scenario = request.getScenario();
        return databaseProvider.run(connection -> {
            // Members are not part of the team description, so a plain add request is built from
            // the scenario and description alone.
            final ScenarioOperationResult result = teamPersistence.add(connection, new DefaultScenarioAddRequest<>(scenario, request.getDescription()));
            // Member resources need the new team's key; if the add reports no single item key, the
            // lambda throws before any member is added.
            final String teamItemKey = result.getSingleItemKey().orElseThrow();
            for (final ScenarioTeamWithResourcesAddRequest.Member member : request.getMembers())
            {
                // Each member becomes a resource of the new team, passing its personItemKey or
                // null, plus its getJiraUserKey value. The resource service is called without the
                // connection used for the team. Its result is merged so that the caller sees every
                // item changed in this call.
                result.incorporate(resourceService.addResource(new ScenarioResourceAddRequest(scenario, teamItemKey, member.getDescription(),
                        member.getPersonItemKey().orElse(null), member.getJiraUserKey())).getOperationResult());
            }
            // With an empty member list this is just the result of the team add.
            return result;
        });
    }

    public ScenarioOperationResult updateTeam(final BatchScenarioUpdateRequest<ScenarioTeamDescription> request) throws Exception
    {
        return databaseProvider.run(connection -> teamPersistence.update(connection, request));
    }

    /**
     * Unlike the generic overload, each entry carries its own description and key list. Entries
     * run in list order as separate batch updates on the shared scenario, so a key named in two
     * entries gets both updates, the later one last.
     */
    public ScenarioOperationResult updateTeam(final BatchScenarioTeamUpdateRequest request) throws Exception
    {
        return databaseProvider.run(connection -> {
            // An empty list of update requests returns this starting result untouched.
            final ScenarioOperationResult result = ScenarioOperationResult.empty();
            for (final ScenarioTeamUpdateRequest updateRequest : request.getUpdateRequests())
            {
                result.incorporate(teamPersistence.update(connection, new DefaultBatchScenarioUpdateRequest<>(request.getScenario(),
                        updateRequest.getDescription(), updateRequest.getItemKeys())));
            }
            return result;
        });
    }

    /**
     * A team the scenario added leaves with its members; a committed team is marked deleted.
     */
    public ScenarioOperationResult deleteTeam(final BatchScenarioItemDeleteRequest request) throws Exception
    {
        return databaseProvider.run(connection -> teamPersistence.delete(connection, request));
    }

    /**
     * The whole batch goes to persistence in one call, inside the same run as the other methods.
     */
    public ScenarioOperationResult revertTeam(final BatchScenarioRevertRequest request) throws Exception
    {
        return databaseProvider.run(connection -> teamPersistence.revert(connection, request));
    }
}
