/*
 * Builds one team-creation request for each issue source in the map, in the map's iteration order.
 * The requests are only returned; nothing is stored here.
 */
package com.atlassian.rm.jpo.core.team.suggestion;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;
import com.atlassian.rm.jpo.core.plan.data.PlanningUnit;
import com.atlassian.rm.jpo.core.planteam.data.CreatePlanTeamRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * Suggests the teams of a new plan: one new team for each issue source, working from it.
 */
@Component("com.atlassian.rm.jpo.core.team.suggestion.TeamSuggestionService")
public class TeamSuggestionService
{
    /**
     * An empty map gives an empty list; a DataValidationException while building any request ends
     * the call, and requests built before it are lost.
     */
    public List<CreatePlanTeamRequest> createPlanTeamRequestsFromIssueSources(final Map<Long, IssueSourceDescription> issueSources,
                                                                              final PlanningUnit planningUnit) throws DataValidationException
    {
        final List<CreatePlanTeamRequest> requests = new ArrayList<>();
        for (final Map.Entry<Long, IssueSourceDescription> source : issueSources.entrySet())
        {
            // Type and value are joined with one space: type X and value Y give the title "X Y".
            final String title = source.getValue().getType() + " " + source.getValue().getValue();
            // Only the title and the issue source id, taken from the map key, are set; the other
            // six options are left empty.
            requests.add(CreatePlanTeamRequest.createRequest(Optional.empty(), Optional.of(title), Optional.empty(), Optional.empty(),
                    Optional.empty(), Optional.empty(), Optional.empty(), Optional.of(source.getKey())));
        }
        return requests;
    }
}
