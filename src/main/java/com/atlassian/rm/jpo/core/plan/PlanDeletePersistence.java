/*
 * Removes a plan in three steps on one connection. First each scenario of the plan is deleted
 * through ScenarioPersistence, then each team linked to the plan is deleted through
 * PlanTeamService. Last, the inherited DeletePersistence logic removes the plan row together with
 * the rows of the child tables handed to it in the constructor. The scenario ids and plan teams
 * are looked up before that final step runs, while the plan row still exists.
 */
package com.atlassian.rm.jpo.core.plan;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.common.persistence.DeletePersistence;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.issuesource.schema.QIssueSourceFactory;
import com.atlassian.rm.jpo.core.issuetypes.schema.QExcludedIssueTypeFactory;
import com.atlassian.rm.jpo.core.nonworkingdays.schema.QNonWorkingDaysFactory;
import com.atlassian.rm.jpo.core.permissions.schema.QPlanPermissionFactory;
import com.atlassian.rm.jpo.core.plan.schema.QPlanFactory;
import com.atlassian.rm.jpo.core.plancustomfield.schema.QPlanCustomFieldFactory;
import com.atlassian.rm.jpo.core.plannedcapacity.schema.QPlannedCapacityFactory;
import com.atlassian.rm.jpo.core.planteam.PlanTeamPersistence;
import com.atlassian.rm.jpo.core.planteam.PlanTeamService;
import com.atlassian.rm.jpo.core.planteam.data.PlanTeam;
import com.atlassian.rm.jpo.core.planteam.schema.QPlanTeamFactory;
import com.atlassian.rm.jpo.core.scenario.ScenarioPersistence;
import com.atlassian.rm.jpo.core.scheduling.schema.QSolutionStoreFactory;
import com.atlassian.rm.jpo.core.status.schema.QExcludedStatusFactory;
import com.atlassian.rm.jpo.core.statuscategory.schema.QExcludedStatusCategoryFactory;
import com.atlassian.rm.jpo.core.version.schema.QExcludedVersionFactory;

import java.util.List;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Deletes a plan with its scenarios, the teams of the plan alone and everything else that belongs to it.
 */
@Component("com.atlassian.rm.jpo.core.plan.PlanDeletePersistence")
public class PlanDeletePersistence extends DeletePersistence
{
    private final ScenarioPersistence scenarioPersistence;
    private final PlanTeamPersistence planTeamPersistence;
    private final PlanTeamService planTeamService;

    @Autowired
    public PlanDeletePersistence(final DatabaseProvider databaseProvider, final QPlanFactory plans, final QIssueSourceFactory issueSources,
                                 final QPlanTeamFactory planTeams, final QExcludedVersionFactory excludedVersions,
                                 final QExcludedIssueTypeFactory excludedIssueTypes, final QExcludedStatusFactory excludedStatuses,
                                 final QExcludedStatusCategoryFactory excludedStatusCategories, final QNonWorkingDaysFactory nonWorkingDays,
                                 final QPlanPermissionFactory planPermissions, final QPlanCustomFieldFactory planCustomFields,
                                 final QPlannedCapacityFactory plannedCapacities, final QSolutionStoreFactory solutions,
                                 final ScenarioPersistence scenarioPersistence, final PlanTeamPersistence planTeamPersistence,
                                 final PlanTeamService planTeamService)
    {
        // The plan table is the main table. Every child table, from plan teams and issue sources
        // to solutions, is wrapped in its own DeletePersistence with an empty child list, so each
        // one is handled as a single flat table under the parent delete.
        super(databaseProvider, plans.table("plan"), Stream.<QEntity<?>>of(planTeams.table(), issueSources.table("source"),
                        excludedVersions.table("excludedVersion"), excludedIssueTypes.table("excludedIssueType"),
                        excludedStatuses.table("excludedStatus"), excludedStatusCategories.table("excludedStatusCategory"),
                        nonWorkingDays.table(), planPermissions.table(), planCustomFields.table(), plannedCapacities.table(),
                        solutions.table())
                .map(table -> new DeletePersistence(databaseProvider, table, List.of()))
                .toList());
        this.scenarioPersistence = scenarioPersistence;
        this.planTeamPersistence = planTeamPersistence;
        this.planTeamService = planTeamService;
    }

    @Override
    public boolean delete(final long id, final ConnectionAdapter connection) throws Exception
    {
        // Scenarios are deleted one by one through ScenarioPersistence.delete on the same
        // connection. Their boolean results are ignored, so a scenario that reports nothing
        // deleted does not stop the plan delete.
        for (final Long scenarioId : scenarioPersistence.getAllScenarioIdsForPlan(connection, id))
        {
            scenarioPersistence.delete(scenarioId, connection);
        }
        for (final PlanTeam planTeam : planTeamPersistence.getPlanTeams(connection, id))
        {
            // Teams are removed through PlanTeamService by plan id and team id, not through the
            // PlanTeamPersistence that was used to list them.
            planTeamService.delete(id, planTeam.getTeamId());
        }
        // The result is only that of the plan's own delete, reached after every scenario and team
        // step has run. An exception from any earlier step propagates and skips this call.
        return super.delete(id, connection);
    }
}
