// Stand-in of the host's project permission keys: the one the plug-in asks for.
package com.atlassian.jira.permission;

public enum ProjectPermissions
{
    BROWSE_PROJECTS
}
