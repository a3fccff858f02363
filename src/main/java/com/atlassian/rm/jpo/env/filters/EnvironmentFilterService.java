/*
 * Reads saved filters through SearchRequestManager and reduces each to a JiraFilter holding only
 * its id and name. Both the lookup by id and the search by name text resolve ids through
 * getSearchRequestById, and neither passes a user for a sharing check.
 */
package com.atlassian.rm.jpo.env.filters;

import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.SearchRequestManager;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The host's saved filters, read without the current user's sharing permissions.
 */
@Component("com.atlassian.rm.jpo.env.filters.EnvironmentFilterService")
public class EnvironmentFilterService
{
    private final SearchRequestManager searchRequestManager;

    @Autowired
    public EnvironmentFilterService(final SearchRequestManager searchRequestManager)
    {
        this.searchRequestManager = searchRequestManager;
    }

    public Optional<JiraFilter> getFilterWithoutPermissionCheck(final Long id)
    {
        // ofNullable turns a null lookup result into an empty Optional instead of passing null on.
        return Optional.ofNullable(searchRequestManager.getSearchRequestById(id)).map(EnvironmentFilterService::toJiraFilter);
    }

    /**
     * The filters whose name holds the text; all filters without one.
     */
    public List<JiraFilter> findFilters(final Optional<String> text)
    {
        // Absent text is passed as an empty string. Ids whose lookup returns null are dropped.
        // Stream.toList gives an unmodifiable list that keeps the order of the returned ids.
        return searchRequestManager.findFilterIds(text.orElse("")).stream().map(searchRequestManager::getSearchRequestById)
                .filter(Objects::nonNull).map(EnvironmentFilterService::toJiraFilter).toList();
    }

    private static JiraFilter toJiraFilter(final SearchRequest request)
    {
        return new JiraFilter(request.getId(), request.getName());
    }
}
