package com.atlassian.rm.jpo.core.planteam.global;

import com.atlassian.rm.common.persistence.transaction.GenericTransactional;
import com.atlassian.rm.jpo.core.planteam.data.CreatePlanTeamRequest;
import com.atlassian.rm.jpo.core.planteam.data.PlanTeamDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.planteam.global.PlanTeamHandlerFactory")
public class PlanTeamHandlerFactory
{
    /**
     * Turns the requests into plan teams, each working from the issue source its reference got as id.
     */
    public GenericTransactional<List<PlanTeamDescription>> createHandler(final Map<Long, Long> referenceToId,
                                                                        final List<CreatePlanTeamRequest> requests)
    {
        return new GenericTransactional<>()
        {
            @Override
            public List<PlanTeamDescription> perform()
            {
                final List<PlanTeamDescription> descriptions = new ArrayList<>();
                for (final CreatePlanTeamRequest request : requests)
                {
                    final Optional<Long> issueSource = request.getIssueSourceReference().map(referenceToId::get);
                    descriptions.add(new PlanTeamDescription(request.getTeamId().orElseThrow(), request.getSchedulingMode(),
                            request.getVelocity(), request.getWeeklyHours(), request.getIterationLength(), issueSource));
                }
                return descriptions;
            }

            @Override
            public void rollback()
            {
            }
        };
    }
}
