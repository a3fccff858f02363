/*
 * Checks stored issue sources against Jira. filterDeletedIssueSources returns a new list, in the
 * original order, holding only the sources whose project or filter id still resolves; the input
 * list is not changed. getIssueSourcesByPlanId only delegates to the persistence layer. Nothing in
 * this class writes to storage.
 */
package com.atlassian.rm.jpo.core.issuesource;

import com.atlassian.jira.issue.search.SearchRequestManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.google.common.primitives.Longs;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Issue sources against the host: a project or filter source whose project or filter the host no longer has is
 * deleted. The host has no boards to check a board source against, so board sources are kept.
 */
@Component("com.atlassian.rm.jpo.core.issuesource.IssueSourceService")
public class IssueSourceService
{
    private final ProjectManager projectManager;
    private final SearchRequestManager searchRequestManager;
    private final IssueSourcePersistence issueSourcePersistence;

    @Autowired
    public IssueSourceService(final ProjectManager projectManager, final SearchRequestManager searchRequestManager,
                              final IssueSourcePersistence issueSourcePersistence)
    {
        this.issueSourcePersistence = issueSourcePersistence;
        this.projectManager = projectManager;
        this.searchRequestManager = searchRequestManager;
    }

    public List<IssueSource> filterDeletedIssueSources(final List<IssueSource> issueSources)
    {
        // The stream keeps the input order. The collected list is separate from the one passed in.
        return issueSources.stream().filter(this::exists).collect(Collectors.toList());
    }

    public List<IssueSource> getIssueSourcesByPlanId(final long planId) throws Exception
    {
        return issueSourcePersistence.getIssueSourcesByPlanId(planId);
    }

    private boolean exists(final IssueSource issueSource)
    {
        // The value is parsed the same way as in IssueSourceEnricher. A non-numeric value such as
        // "abc" gives an empty id, so a project or filter source with it counts as missing and is
        // dropped.
        final Optional<Long> id = Optional.ofNullable(Longs.tryParse(issueSource.getValue()));
        switch (issueSource.getType())
        {
            case Project:
                // This checks existence only, with no browse check. A project the current user
                // cannot see still counts as existing.
                return id.map(projectManager::getProjectObj).isPresent();
            case Filter:
                return id.map(searchRequestManager::getSearchRequestById).isPresent();
            default:
                // Board sources and any other type are always kept.
                return true;
        }
    }
}
