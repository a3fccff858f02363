// Stand-in of the host's project permissions: browsing a project as the host's issue service allows it.
package com.atlassian.jira.security;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import org.springframework.stereotype.Component;

@Component
public class PermissionManager
{
    private final IssueService issueService;

    public PermissionManager(final IssueService issueService)
    {
        this.issueService = issueService;
    }

    public boolean hasPermission(final ProjectPermissions permission, final Project project, final ApplicationUser user)
    {
        // The permission key is ignored here, so every key is answered as browsing would be,
        // whereas the host checks the key that is named.
        return issueService.canBrowse(user, project.getId());
    }
}
