/*
 * Keeps plan team rows and the environment's team records consistent. Adding runs inside one
 * DatabaseProvider call: it creates a team when no id is given, inserts the plan team row and
 * reads its id back. Deleting first removes the row, and only when a row was removed does it look
 * at the team and delete it if it is not shareable. deletePlanTeam turns a plan team id into its
 * plan and team, then follows the same path.
 */
package com.atlassian.rm.jpo.core.planteam;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.common.persistence.transaction.Registry;
import com.atlassian.rm.jpo.core.planteam.data.PlanTeam;
import com.atlassian.rm.jpo.core.planteam.data.PlanTeamDescription;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeamDescription;
import com.atlassian.rm.jpo.env.teams.EnvironmentTeamService;
import com.atlassian.rm.jpo.env.teams.Team;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Puts teams into plans and takes them out. A team that is not shareable belongs to its plan alone: it is made
 * with the plan team and goes with it.
 */
@Component("com.atlassian.rm.jpo.core.planteam.PlanTeamService")
public class PlanTeamService
{
    private final DatabaseProvider databaseProvider;
    private final PlanTeamPersistence planTeamPersistence;
    private final EnvironmentTeamService environmentTeamService;

    @Autowired
    public PlanTeamService(final DatabaseProvider databaseProvider, final PlanTeamPersistence planTeamPersistence,
                           final EnvironmentTeamService environmentTeamService)
    {
        this.databaseProvider = databaseProvider;
        this.planTeamPersistence = planTeamPersistence;
        this.environmentTeamService = environmentTeamService;
    }

    /**
     * Adds the existing team, or else a new team of the plan alone, with the description's values as the plan's
     * settings; returns the id of the plan team.
     */
    public long add(final long planId, final Optional<Long> teamId, final ScenarioTeamDescription description) throws Exception
    {
        return databaseProvider.run(connection -> {
            // With no team id given, a team is created from the description's title, which must be
            // present or IllegalArgumentException is thrown, and from its avatar, with false as
            // the last argument.
            final long id = teamId.isPresent() ? teamId.get() : environmentTeamService.createTeam(
                    description.getTitle().getValue().orElseThrow(() -> new IllegalArgumentException("A new team needs a title.")),
                    description.getAvatar().getValue(), false);
            // Optional settings are passed through unchanged, and missing excluded sprints become
            // an empty set.
            planTeamPersistence.addPlanTeams(List.of(new PlanTeamDescription(id, description.getSchedulingMode().getValue(),
                    description.getVelocity().getValue(), description.getWeeklyHours().getValue(), description.getIterationLength().getValue(),
                    description.getIssueSource().getValue(), description.getExcludedSprints().getValue().orElse(Set.of()),
                    description.getCapacityMeasurement().getValue())), planId, connection);
            // The row is read back by plan and team to learn its generated id; if it cannot be
            // found, orElseThrow throws NoSuchElementException.
            return planTeamPersistence.getPlanTeam(planId, id, connection).orElseThrow().getId();
        });
    }

    public void delete(final Registry registry, final long planId, final long teamId) throws Exception
    {
        registry.run(connection -> {
            delete(planId, teamId);
        });
    }

    /**
     * Takes the team of the plan team with this id out of its plan.
     */
    public void deletePlanTeam(final long planTeamId) throws Exception
    {
        // An unknown id finds no rows, so nothing is deleted and no error is raised.
        for (final PlanTeam planTeam : planTeamPersistence.getPlanTeamsByEntityId(Set.of(planTeamId)))
        {
            delete(planTeam.getPlanId(), planTeam.getTeamId());
        }
    }

    public void delete(final long planId, final long teamId) throws Exception
    {
        databaseProvider.run(connection -> {
            // When no row was removed the team is left alone, so deleting a second time never
            // deletes the team.
            if (!planTeamPersistence.deletePlanTeam(planId, teamId, connection))
            {
                return false;
            }
            // The team is looked up after its row is gone, and a null result, meaning the
            // environment has no such team, skips the team deletion.
            final Team team = environmentTeamService.getTeams(Set.of(teamId)).get(teamId);
            // The team is deleted only when it is not shareable, and this method ignores the
            // boolean the callback returns.
            return team != null && !team.isShareable() && environmentTeamService.deleteTeam(teamId);
        });
    }
}
