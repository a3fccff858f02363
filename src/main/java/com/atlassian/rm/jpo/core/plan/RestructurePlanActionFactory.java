/*
 * Produces the transaction function that restructures a plan. Inside one registry run, on the same
 * connection, it checks that the plan exists, deletes the sources named for removal along with
 * their dependent links, and inserts the added sources.
 */
package com.atlassian.rm.jpo.core.plan;

import com.atlassian.rm.common.persistence.transaction.TransactionFunction;
import com.atlassian.rm.jpo.core.common.RelatedEntityNotAvailableException;
import com.atlassian.rm.jpo.core.issuesource.IssueSourcePersistence;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.plan.RestructurePlanActionFactory")
public class RestructurePlanActionFactory
{
    private final PlanPersistence planPersistence;
    private final IssueSourcePersistence issueSourcePersistence;

    @Autowired
    public RestructurePlanActionFactory(final PlanPersistence planPersistence, final IssueSourcePersistence issueSourcePersistence)
    {
        this.planPersistence = planPersistence;
        this.issueSourcePersistence = issueSourcePersistence;
    }

    /**
     * Removes the plan's sources the request names, unlinking the teams that work from them, and adds its new ones.
     */
    public TransactionFunction<Void> create(final RestructurePlanRequest request)
    {
        return registry -> registry.run(connection -> {
            final long planId = request.getPlanId();
            // The existence check asks for the plan ids among a one-element set. An empty answer
            // aborts before any source is touched.
            if (planPersistence.getPlanIds(Set.of(planId), connection).isEmpty())
            {
                throw new RelatedEntityNotAvailableException("Cannot restructure non-existent plan " + planId);
            }
            // An empty removal set skips deleteCascade entirely.
            if (!request.getRemovedIssueSourceIds().isEmpty())
            {
                issueSourcePersistence.deleteCascade(connection, planId, request.getRemovedIssueSourceIds());
            }
            // Added sources are inserted after the removals, and the map is passed on even when it
            // is empty.
            issueSourcePersistence.addIssueSourcesTransactional(request.getAddedIssueSources(), planId, connection);
        });
    }
}
