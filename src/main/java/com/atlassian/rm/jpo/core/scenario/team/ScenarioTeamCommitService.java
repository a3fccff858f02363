/*
 * Applies scenario team changes to plan teams and environment teams. Adding registers a
 * ScenarioTeamCommitAddEnvironmentAction, then looks up the created plan team to turn its id into
 * the team id that becomes the item key. Updating requires the shared-team permission only when
 * the title changed. It then either updates the existing plan team and the environment team, or
 * adds the global team to the plan first and then updates the environment team. Deleting is
 * delegated to PlanTeamService with the same Registry.
 */
package com.atlassian.rm.jpo.core.scenario.team;

import com.atlassian.rm.common.basics.persistence.PersistenceException;
import com.atlassian.rm.common.persistence.transaction.Registry;
import com.atlassian.rm.common.persistence.transaction.TransactionHandler;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.core.planteam.PlanTeamPersistence;
import com.atlassian.rm.jpo.core.planteam.PlanTeamService;
import com.atlassian.rm.jpo.core.planteam.data.PlanTeam;
import com.atlassian.rm.jpo.core.scenario.common.BaseScenarioEntityCommitService;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityTargetType;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.ScenarioEntityChangeSequenceService;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeam;
import com.atlassian.rm.jpo.core.team.SharedTeamPermissionService;
import com.atlassian.rm.jpo.core.team.data.MergedPlanTeam;
import com.atlassian.rm.jpo.env.EnvironmentEntityNotFoundException;
import com.atlassian.rm.jpo.env.teams.DeepTeam;
import com.atlassian.rm.jpo.env.teams.EnvironmentTeamService;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component ("com.atlassian.rm.jpo.core.scenario.team.ScenarioTeamCommitService")
public class ScenarioTeamCommitService extends BaseScenarioEntityCommitService<ScenarioTeam, MergedPlanTeam>
{
    private final EnvironmentTeamService environmentTeamService;
    private final PlanTeamService planTeamService;
    private final PlanTeamPersistence planTeamPersistence;
    private final SharedTeamPermissionService sharedTeamPermissionService;

    @Autowired
    public ScenarioTeamCommitService(TransactionHandler transactionHandler, ScenarioEntityChangeSequenceService changeSequenceService,
            ScenarioTeamPersistence scenarioTeamPersistence, EnvironmentTeamService environmentTeamService, PlanTeamService planTeamService,
            PlanTeamPersistence planTeamPersistence, ScenarioTeamChangeCollector scenarioTeamChangeCollector,
            SharedTeamPermissionService sharedTeamPermissionService)
    {
        // One ScenarioTeamPersistence instance fills all five persistence roles of the base
        // constructor.
        super(transactionHandler, changeSequenceService, scenarioTeamPersistence, scenarioTeamPersistence, scenarioTeamPersistence, scenarioTeamPersistence, scenarioTeamPersistence, scenarioTeamChangeCollector);
        this.environmentTeamService = environmentTeamService;
        this.planTeamService = planTeamService;
        this.planTeamPersistence = planTeamPersistence;
        this.sharedTeamPermissionService = sharedTeamPermissionService;
    }

    @Override
    public ScenarioEntityTargetType getScenarioEntityTargetType()
    {
        return ScenarioEntityTargetType.Team;
    }

    @Override
    protected AddResult add(final Registry transactionRegistry, final ScenarioTeam entity,
            final Scenario scenario) throws Exception
    {
        // The action returns the new plan team's entity id, not the team id; the empty Optional
        // means no existing team id is supplied.
        long planTeamId = transactionRegistry.run(new ScenarioTeamCommitAddEnvironmentAction(planTeamService, scenario.getPlanId(),
                entity, Optional.<Long>empty())).longValue();


        // Maps the plan team entity id to its team id; with plan team 7 holding team 42, the item
        // key becomes "42". If no plan team is found, a PersistenceException is thrown.
        Collection<PlanTeam> planTeams = planTeamPersistence.getPlanTeamsByEntityId(new HashSet<Long>(Arrays.asList(planTeamId)));
        if (!planTeams.isEmpty())
        {

            long teamId = planTeams.iterator().next().getTeamId();
            return DefaultAddResult.createDefault(String.valueOf(teamId));
        }

        throw new PersistenceException(String.format("A Plan Team with id %s could not be found.", planTeamId));
    }

    @Override
    protected ScenarioOperationResult delete(Registry transactionRegistry, final ScenarioTeam entity, final Scenario scenario)
            throws Exception
    {
        // The item key is read as the team id, and the delete is done by PlanTeamService under
        // this plan and Registry.
        planTeamService.delete(transactionRegistry, scenario.getPlanId(), Long.parseLong(entity.getItemKey()));
        return ScenarioOperationResult.empty();
    }

    @Override
    protected UpdateResult update(final Registry transactionRegistry, final ScenarioTeam entity, final Scenario scenario) throws Exception
    {
        // A non-numeric item key throws NumberFormatException here, before any permission check or
        // data access.
        final long teamId = Long.parseLong(entity.getItemKey());

        // Only a title change needs the shared-team permission; other field changes pass without
        // this check.
        if (entity.getTitle().isChanged() && !sharedTeamPermissionService.canEditTeams(Collections.singletonList(entity.getItemKey())))
        {
            throw new ScenarioOperationForbiddenException(String.format("Renaming the shared team with team id %s requires the shared team management permission.", teamId));
        }

        Optional<PlanTeam> planTeam = transactionRegistry.run(connection ->
                planTeamPersistence.getPlanTeam(scenario.getPlanId(), teamId, connection));

        // The deep-team map has no entry for an unknown id, so get returns null and the Optional
        // is empty.
        Optional<DeepTeam> globalTeam = Optional.ofNullable(environmentTeamService.getDeepTeams(new HashSet<>(Arrays.asList(teamId)))
                                                                              .get(teamId));

        // A team that is in neither the plan nor the environment cannot be updated, so the method
        // stops before registering any action.
        if (!planTeam.isPresent() && !globalTeam.isPresent())
        {
            throw new EnvironmentEntityNotFoundException(String.format("global team with team id %s could not be found.", teamId));
        }

        // In both branches the plan-side step is registered before the environment team update.
        if (planTeam.isPresent())
        {
            transactionRegistry.run(new ScenarioTeamCommitUpdatePlanTeam(entity, planTeam.get(), planTeamPersistence));
            transactionRegistry.run(new ScenarioTeamCommitUpdateEnvironmentService(entity, environmentTeamService));
        }
        else
        {
            // Global team not yet in the plan: add it to the plan
            transactionRegistry.run(new ScenarioTeamCommitAddEnvironmentAction(planTeamService, scenario.getPlanId(),
                    entity, Optional.<Long>of(teamId)));
            transactionRegistry.run(new ScenarioTeamCommitUpdateEnvironmentService(entity, environmentTeamService));
        }

        return DefaultUpdateResult.createDefault();
    }

}
