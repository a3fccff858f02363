// Stand-in of the host's issue link type; the sub-task link type is the host's own, a system link type.
package com.atlassian.jira.issue.link;

import com.atlassian.jira.standin.HostData;

public class IssueLinkType
{
    private final HostData.IssueLinkType type;

    public IssueLinkType(final HostData.IssueLinkType type)
    {
        this.type = type;
    }

    public Long getId()
    {
        return type.id;
    }

    public boolean isSystemLinkType()
    {
        return type.style != null && type.style.startsWith("jira_");
    }
}
