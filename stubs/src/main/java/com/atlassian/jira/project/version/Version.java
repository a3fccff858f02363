// Stand-in of the host's version, one of the versions of the host's data.
package com.atlassian.jira.project.version;

import com.atlassian.jira.standin.HostData;

public class Version
{
    private final HostData.Version version;

    public Version(final HostData.Version version)
    {
        this.version = version;
    }

    public Long getId()
    {
        return version.id;
    }

    public String getName()
    {
        return version.name;
    }

    public Long getProjectId()
    {
        return version.projectId;
    }

    public Long getSequence()
    {
        return version.sequence;
    }

    public boolean isArchived()
    {
        return version.archived;
    }

    public boolean isReleased()
    {
        return version.released;
    }
}
