/*
 * Spring component that finds a plan's excluded issues as those carrying the collection issue
 * property EXCLUDE_FROM_PLAN for that plan id.
 */
package com.atlassian.rm.jpo.issueloading;

import com.atlassian.rm.common.env.issues.CollectionIssueProperty;
import com.atlassian.rm.common.env.issues.EnvironmentIssuePropertyService;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.IssuePropertyIssueSearchService")
public class IssuePropertyIssueSearchService implements IssueSearchService
{
    private final EnvironmentIssuePropertyService issuePropertyService;

    @Autowired
    public IssuePropertyIssueSearchService(final EnvironmentIssuePropertyService issuePropertyService)
    {
        this.issuePropertyService = issuePropertyService;
    }

    @Override
    public Set<Long> getExcludedIssueIds(final long planId)
    {
        return issuePropertyService.findIssueIds(CollectionIssueProperty.EXCLUDE_FROM_PLAN, planId);
    }
}
