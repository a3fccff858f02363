/*
 * Lists every status category the host's category manager knows, as IssueStatusCategory values of
 * id and name, fetched again on each call.
 */
package com.atlassian.rm.jpo.env.issuestatus.category;

import com.atlassian.jira.config.StatusCategoryManager;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.env.issuestatus.category.EnvironmentIssueStatusCategoryService")
public class EnvironmentIssueStatusCategoryService
{
    private final StatusCategoryManager statusCategoryManager;

    @Autowired
    public EnvironmentIssueStatusCategoryService(final StatusCategoryManager statusCategoryManager)
    {
        this.statusCategoryManager = statusCategoryManager;
    }

    public List<IssueStatusCategory> getAllIssueStatusCategories()
    {
        // The result keeps the manager's order and, because it comes from toList, callers cannot
        // modify it.
        return statusCategoryManager.getStatusCategories().stream().map(category -> new IssueStatusCategory(category.getId(), category.getName()))
                .toList();
    }
}
