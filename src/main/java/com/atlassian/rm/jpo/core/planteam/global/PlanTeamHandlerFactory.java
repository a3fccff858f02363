/*
 * Builds a transactional unit that turns plan-team creation requests into PlanTeamDescription
 * values. perform walks the requests in order. A request that names a team reuses it; otherwise a
 * new team is created through the environment team service. Each issue-source reference is mapped
 * to an id through the given map. The ids of teams created this way are kept in state shared with
 * rollback, so that rollback deletes exactly those teams. rollback only has something to undo
 * after perform has run.
 */
package com.atlassian.rm.jpo.core.planteam.global;

import com.atlassian.rm.common.persistence.transaction.GenericTransactional;
import com.atlassian.rm.jpo.core.planteam.data.CreatePlanTeamRequest;
import com.atlassian.rm.jpo.core.planteam.data.PlanTeamDescription;
import com.atlassian.rm.jpo.env.teams.EnvironmentTeamService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.planteam.global.PlanTeamHandlerFactory")
public class PlanTeamHandlerFactory
{
    private final EnvironmentTeamService environmentTeamService;

    @Autowired
    public PlanTeamHandlerFactory(final EnvironmentTeamService environmentTeamService)
    {
        this.environmentTeamService = environmentTeamService;
    }

    /**
     * Turns the requests into plan teams, each working from the issue source its reference got as id. A request
     * without a team makes a new team of the plan alone; when the transaction fails, the teams made are deleted.
     */
    public GenericTransactional<List<PlanTeamDescription>> createHandler(final Map<Long, Long> referenceToId,
                                                                        final List<CreatePlanTeamRequest> requests)
    {
        return new GenericTransactional<>()
        {
            // A new list for every createHandler call, so one handler's rollback never reaches
            // teams created by another handler, or teams that requests named by id. It is not
            // cleared, so a handler performed twice would roll back the teams from both runs.
            private final List<Long> createdTeamIds = new ArrayList<>();

            @Override
            public List<PlanTeamDescription> perform() throws Exception
            {
                final List<PlanTeamDescription> descriptions = new ArrayList<>();
                for (final CreatePlanTeamRequest request : requests)
                {
                    // A new team is created and recorded before the next request is handled. If a
                    // later request fails, the teams created earlier are already listed for
                    // rollback.
                    final long teamId = request.getTeamId().isPresent() ? request.getTeamId().get() : createTeam(request);
                    // Map.get returns null for an unknown reference, and Optional.map turns that
                    // into empty. An unmatched reference therefore gives no issue source instead
                    // of an error.
                    final Optional<Long> issueSource = request.getIssueSourceReference().map(referenceToId::get);
                    descriptions.add(new PlanTeamDescription(teamId, request.getSchedulingMode(), request.getVelocity(),
                            request.getWeeklyHours(), request.getIterationLength(), issueSource, request.getExcludedSprints().orElse(Set.of()),
                            Optional.empty()));
                }
                return descriptions;
            }

            @Override
            public void rollback() throws Exception
            {
                // Deletes in creation order. An exception from one delete ends the loop, so teams
                // later in the list stay in place.
                for (final Long teamId : createdTeamIds)
                {
                    environmentTeamService.deleteTeam(teamId);
                }
            }

            private long createTeam(final CreatePlanTeamRequest request) throws Exception
            {
                // A request with neither a team id nor a title throws NoSuchElementException from
                // orElseThrow, which ends perform. The id is recorded only after createTeam
                // returns, so a create that throws is never deleted by rollback.
                final long teamId = environmentTeamService.createTeam(request.getTitle().orElseThrow(), request.getAvatarUrl(), false);
                createdTeamIds.add(teamId);
                return teamId;
            }
        };
    }
}
