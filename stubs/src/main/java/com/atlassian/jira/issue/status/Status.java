// Stand-in of the host's issue status, one of the statuses of the host's data.
package com.atlassian.jira.issue.status;

import com.atlassian.jira.issue.status.category.StatusCategory;
import com.atlassian.jira.standin.HostData;

public class Status
{
    private final HostData.Status status;

    public Status(final HostData.Status status)
    {
        this.status = status;
    }

    public String getId()
    {
        return status.id;
    }

    public String getName()
    {
        return status.name;
    }

    public StatusCategory getStatusCategory()
    {
        return new StatusCategory(status.categoryId);
    }
}
