// Stand-in of the host's status categories: the host's fixed three (2 to do, 4 in progress, 3 done).
package com.atlassian.jira.config;

import com.atlassian.jira.issue.status.category.StatusCategory;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class StatusCategoryManager
{
    public List<StatusCategory> getStatusCategories()
    {
        return List.of(new StatusCategory(2), new StatusCategory(4), new StatusCategory(3));
    }
}
