/*
 * Builds a transactional step that puts the EXCLUDE_FROM_PLAN property on each given issue for one
 * plan. Its rollback removes that property again, but only from the issues it managed to mark.
 */
package com.atlassian.rm.jpo.core.plan;

import com.atlassian.rm.common.env.issues.CollectionIssueProperty;
import com.atlassian.rm.common.env.issues.EnvironmentIssuePropertyService;
import com.atlassian.rm.common.persistence.transaction.GenericTransactional;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.plan.PlanExcludeIssuesHandlerFactory")
public class PlanExcludeIssuesHandlerFactory
{
    private final EnvironmentIssuePropertyService issuePropertyService;

    @Autowired
    public PlanExcludeIssuesHandlerFactory(final EnvironmentIssuePropertyService issuePropertyService)
    {
        this.issuePropertyService = issuePropertyService;
    }

    /**
     * Marks the issues in the host as left out of the plan; when the transaction fails, the marks made are taken
     * back.
     */
    public GenericTransactional<Void> createExcludeHandler(final long planId, final List<Long> issueIds)
    {
        return new GenericTransactional<>()
        {
            // Records only the issues whose add call returned, so a failure partway leaves just
            // the earlier ones here. For issue ids [1, 2, 3] with the add for 2 throwing, rollback
            // removes the mark from 1 alone.
            private final List<Long> excluded = new ArrayList<>();

            @Override
            public Void perform() throws Exception
            {
                for (final Long issueId : issueIds)
                {
                    issuePropertyService.add(issueId, planId, CollectionIssueProperty.EXCLUDE_FROM_PLAN);
                    excluded.add(issueId);
                }
                return null;
            }

            @Override
            public void rollback() throws Exception
            {
                // Iterates the recorded list rather than issueIds, so issues that were never
                // marked are not touched.
                for (final Long issueId : excluded)
                {
                    issuePropertyService.remove(issueId, planId, CollectionIssueProperty.EXCLUDE_FROM_PLAN);
                }
            }
        };
    }
}
