// Stand-in of the host's issue link types, those of the host's data.
package com.atlassian.jira.issue.link;

import com.atlassian.jira.standin.HostData;

import java.util.Collection;

import org.springframework.stereotype.Component;

@Component
public class IssueLinkTypeManager
{
    private final HostData hostData;

    public IssueLinkTypeManager(final HostData hostData)
    {
        this.hostData = hostData;
    }

    public Collection<IssueLinkType> getIssueLinkTypes()
    {
        // System link types are included, whereas Jira's no-argument call leaves them out.
        return hostData.seed().issueLinkTypes.stream().map(IssueLinkType::new).toList();
    }
}
