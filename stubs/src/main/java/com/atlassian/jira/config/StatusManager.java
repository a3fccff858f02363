// Stand-in of the host's status manager over the statuses of the host's data.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.standin.HostData;

import java.util.Collection;

import org.springframework.stereotype.Component;

@Component
public class StatusManager
{
    private final HostData hostData;

    public StatusManager(final HostData hostData)
    {
        this.hostData = hostData;
    }

    public Collection<Status> getStatuses()
    {
        return hostData.seed().statuses.stream().map(Status::new).toList();
    }
}
