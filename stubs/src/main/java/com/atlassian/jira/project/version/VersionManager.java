// Stand-in of the host's version manager over the versions of the host's data.
package com.atlassian.jira.project.version;

import com.atlassian.jira.standin.HostData;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VersionManager
{
    private final HostData hostData;

    @Autowired
    public VersionManager(final HostData hostData)
    {
        this.hostData = hostData;
    }

    /**
     * Null when there is no such version.
     */
    public Version getVersion(final Long id)
    {
        return hostData.seed().versions.stream().filter(version -> id != null && version.id == id).findFirst().map(Version::new)
                .orElse(null);
    }

    public List<Version> getVersions(final Long projectId)
    {
        return hostData.seed().versions.stream().filter(version -> version.projectId == projectId).map(Version::new).toList();
    }
}
