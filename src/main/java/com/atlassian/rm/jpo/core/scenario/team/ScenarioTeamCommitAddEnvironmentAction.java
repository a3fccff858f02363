/*
 * Keeps the plan team id produced by perform so that rollback deletes exactly the plan team this
 * step made and nothing else.
 */
package com.atlassian.rm.jpo.core.scenario.team;

import com.atlassian.rm.common.persistence.transaction.GenericTransactional;
import com.atlassian.rm.jpo.core.planteam.PlanTeamService;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeam;

import java.util.Optional;

/**
 * Adds a scenario's team to the plan: the given existing team, or else a new team. Undone by taking it out again.
 */
class ScenarioTeamCommitAddEnvironmentAction implements GenericTransactional<Long>
{
    private final PlanTeamService planTeamService;
    private final long planId;
    private final ScenarioTeam entity;
    private final Optional<Long> teamId;
    /**
     * Stays null until perform returns; if add throws, rollback finds null and deletes nothing.
     */
    private Long planTeamId;

    ScenarioTeamCommitAddEnvironmentAction(final PlanTeamService planTeamService, final long planId, final ScenarioTeam entity,
                                           final Optional<Long> teamId)
    {
        this.planTeamService = planTeamService;
        this.planId = planId;
        this.entity = entity;
        this.teamId = teamId;
    }

    /**
     * Returns the id of the plan team.
     */
    @Override
    public Long perform() throws Exception
    {
        // Stored before returning, so rollback can find it even when a later step of the same
        // transaction fails.
        planTeamId = planTeamService.add(planId, teamId, entity);
        return planTeamId;
    }

    @Override
    public void rollback() throws Exception
    {
        if (planTeamId != null)
        {
            planTeamService.deletePlanTeam(planTeamId);
        }
    }
}
