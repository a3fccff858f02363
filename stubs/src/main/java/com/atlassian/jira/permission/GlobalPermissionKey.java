// Stand-in of the host's global permission keys: the one the plug-in asks for.
package com.atlassian.jira.permission;

public enum GlobalPermissionKey
{
    USER_PICKER
}
