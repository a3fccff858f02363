/*
 * Resolves projects by id or by key through the host's project manager and wraps each in a
 * DefaultJiraProject. Both lookups share one helper that applies the given lookup function to each
 * element. As the method names state, neither lookup checks permissions.
 */
package com.atlassian.rm.jpo.env.projects;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.env.projects.EnvironmentProjectService")
public class EnvironmentProjectService
{
    private final ProjectManager projectManager;

    @Autowired
    public EnvironmentProjectService(final ProjectManager projectManager)
    {
        this.projectManager = projectManager;
    }

    public List<JiraProject> getProjectsByIdWithoutPermissionCheck(final Collection<Long> ids)
    {
        return find(ids, projectManager::getProjectObj);
    }

    public List<JiraProject> getProjectsByKeyWithoutPermissionCheck(final Collection<String> keys)
    {
        return find(keys, projectManager::getProjectObjByKey);
    }

    private static <T> List<JiraProject> find(final Collection<T> ids, final Function<T, Project> lookup)
    {
        // Projects the manager does not find come back null and are dropped without failing, so
        // the result may be shorter than the input. Order follows the input, and duplicates appear
        // as many times as they are given.
        return ids.stream().map(lookup).filter(Objects::nonNull).<JiraProject>map(project -> DefaultJiraProject.create(project, null)).toList();
    }
}
