/*
 * Reads projects by id from the environment without a permission check. Any runtime failure from
 * that read becomes a checked EnvironmentServiceException.
 */
package com.atlassian.rm.jpo.core.project;

import com.atlassian.rm.common.env.EnvironmentServiceException;
import com.atlassian.rm.jpo.env.projects.EnvironmentProjectService;
import com.atlassian.rm.jpo.env.projects.JiraProject;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.project.ProjectService")
public class ProjectService
{
    private final EnvironmentProjectService environmentProjectService;

    @Autowired
    public ProjectService(final EnvironmentProjectService environmentProjectService)
    {
        this.environmentProjectService = environmentProjectService;
    }

    public List<JiraProject> getProjectsByIdWithoutPermissionCheck(final List<Long> ids) throws EnvironmentServiceException
    {
        try
        {
            return environmentProjectService.getProjectsByIdWithoutPermissionCheck(ids);
        }
        catch (final RuntimeException e)
        {
            // The message contains the list as printed by its toString, for example "[10, 11]",
            // and the original exception is kept as the cause.
            throw new EnvironmentServiceException("Cannot read the projects " + ids, e);
        }
    }
}
