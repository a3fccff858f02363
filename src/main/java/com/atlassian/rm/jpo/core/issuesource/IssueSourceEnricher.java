/*
 * Turns each issue source into an EnrichedIssueSource that carries an optional display title.
 * enrich walks the list and calls title for each source. title parses the source's value as a
 * numeric id and, depending on the source type, looks up either a project through getProject or a
 * filter through the search request manager. getProject is public so other services can apply the
 * same browse check, and it reads the logged-in user from the authentication context on every
 * call. Filter lookups here go through no permission check, and source types other than project
 * and filter get no title.
 */
package com.atlassian.rm.jpo.core.issuesource;

import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.SearchRequestManager;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.core.issuesource.data.EnrichedIssueSource;
import com.google.common.primitives.Longs;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Gives issue sources the name of the project or filter they name. Unless permissions are ignored, a project the
 * current user may not browse stays without its name.
 */
@Component("com.atlassian.rm.jpo.core.issuesource.IssueSourceEnricher")
public class IssueSourceEnricher
{
    private final ProjectManager projectManager;
    private final SearchRequestManager searchRequestManager;
    private final PermissionManager permissionManager;
    private final JiraAuthenticationContext authenticationContext;

    @Autowired
    public IssueSourceEnricher(final ProjectManager projectManager, final SearchRequestManager searchRequestManager,
                               final PermissionManager permissionManager, final JiraAuthenticationContext authenticationContext)
    {
        this.projectManager = projectManager;
        this.searchRequestManager = searchRequestManager;
        this.permissionManager = permissionManager;
        this.authenticationContext = authenticationContext;
    }

    /**
     * The enriched sources by source id, in the given order.
     */
    public Map<Long, EnrichedIssueSource> enrich(final List<IssueSource> issueSources, final boolean ignorePermissions)
    {
        // A LinkedHashMap keeps the result in list order. If two sources share an id, the later
        // one replaces the earlier entry but keeps the earlier one's position.
        final Map<Long, EnrichedIssueSource> enriched = new LinkedHashMap<>();
        for (final IssueSource issueSource : issueSources)
        {
            enriched.put(issueSource.getId(), new EnrichedIssueSource(issueSource, title(issueSource, ignorePermissions)));
        }
        return enriched;
    }

    /**
     * The project of the id, unless there is none or permissions are not ignored and the current user may not browse it.
     */
    public Optional<Project> getProject(final long projectId, final boolean ignorePermissions)
    {
        // A missing project comes back as null and becomes empty here. The filter short-circuits,
        // so when ignorePermissions is true the permission manager and the authentication context
        // are never consulted.
        return Optional.ofNullable(projectManager.getProjectObj(projectId)).filter(project -> ignorePermissions
                || permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, project, authenticationContext.getLoggedInUser()));
    }

    private Optional<String> title(final IssueSource issueSource, final boolean ignorePermissions)
    {
        // Guava's tryParse returns null instead of throwing for text that is not a decimal long,
        // so a value such as "12x" gives an empty id and therefore no title. A value of "10200"
        // gives 10200L.
        final Optional<Long> id = Optional.ofNullable(Longs.tryParse(issueSource.getValue()));
        switch (issueSource.getType())
        {
            case Project:
                // flatMap is needed because getProject already returns an Optional. An unknown or
                // hidden project leaves the title empty.
                return id.flatMap(projectId -> getProject(projectId, ignorePermissions)).map(Project::getName);
            case Filter:
                // If the filter lookup yields null, Optional.map turns it into empty, so a deleted
                // filter simply has no title.
                return id.map(searchRequestManager::getSearchRequestById).map(SearchRequest::getName);
            default:
                return Optional.empty();
        }
    }
}
