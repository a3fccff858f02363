/*
 * Looks up host versions by id, or by project and exact name, and copies each match into a
 * JiraVersion value.
 */
package com.atlassian.rm.jpo.env.projects;

import com.atlassian.jira.project.version.VersionManager;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.env.projects.EnvironmentVersionService")
public class EnvironmentVersionService
{
    private final VersionManager versionManager;

    @Autowired
    public EnvironmentVersionService(final VersionManager versionManager)
    {
        this.versionManager = versionManager;
    }

    public List<JiraVersion> getVersions(final Collection<Long> ids)
    {
        // Unknown ids are dropped and input order is kept. For example, ids [1, 2] where only 2
        // exists give one version.
        return ids.stream().map(versionManager::getVersion).filter(Objects::nonNull).map(JiraVersion::new).toList();
    }

    public Optional<JiraVersion> getVersionByProjectAndName(final long projectId, final String name)
    {
        // Only the given project's versions are searched. The name must match exactly, and the
        // first listed version wins.
        return versionManager.getVersions(projectId).stream().filter(version -> version.getName().equals(name)).findFirst().map(JiraVersion::new);
    }
}
