/*
 * Database commit step that rewrites the plan team row from the scenario's team fields, using the
 * given connection. Each setting goes through the scenario field's mergeWith, with the plan team's
 * current value as the other input.
 */
package com.atlassian.rm.jpo.core.scenario.team;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.transaction.DatabaseTransactional;
import com.atlassian.rm.jpo.core.planteam.PlanTeamPersistence;
import com.atlassian.rm.jpo.core.planteam.data.CapacityMeasurement;
import com.atlassian.rm.jpo.core.planteam.data.PlanTeam;
import com.atlassian.rm.jpo.core.planteam.data.PlanTeamDescription;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeam;

import java.util.Optional;
import java.util.Set;

/**
 * Writes the scenario's changes of the plan's settings for a team to the plan team.
 */
class ScenarioTeamCommitUpdatePlanTeam implements DatabaseTransactional<Void>
{
    private final ScenarioTeam entity;
    private final PlanTeam planTeam;
    private final PlanTeamPersistence planTeamPersistence;

    ScenarioTeamCommitUpdatePlanTeam(final ScenarioTeam entity, final PlanTeam planTeam, final PlanTeamPersistence planTeamPersistence)
    {
        this.entity = entity;
        this.planTeam = planTeam;
        this.planTeamPersistence = planTeamPersistence;
    }

    @Override
    public Void perform(final ConnectionAdapter connection)
    {
        // The team id is copied from the plan team unchanged, and enum settings are passed by name
        // because the scenario fields hold strings. Excluded sprints fall back to an empty set
        // when the merge yields nothing. For example, a plan team without a capacity measurement
        // passes Optional.empty() as its current value.
        planTeamPersistence.updatePlanTeam(planTeam.getId(), new PlanTeamDescription(planTeam.getTeamId(),
                entity.getSchedulingMode().mergeWith(Optional.of(planTeam.getSchedulingMode().name())), entity.getVelocity().mergeWith(planTeam.getVelocity()),
                entity.getWeeklyHours().mergeWith(planTeam.getWeeklyHours()),
                entity.getIterationLength().mergeWith(planTeam.getIterationLength()),
                entity.getIssueSource().mergeWith(planTeam.getIssueSource()),
                entity.getExcludedSprints().mergeWith(Optional.of(planTeam.getExcludedSprints())).orElse(Set.of()),
                entity.getCapacityMeasurement().mergeWith(planTeam.getCapacityMeasurement().map(CapacityMeasurement::name))), connection);
        return null;
    }
}
