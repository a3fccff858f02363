/*
 * Tells whether a permission holder's key is a user key or a group name.
 */
package com.atlassian.rm.jpo.env.permissions;

public enum PermissionHolderType
{
    USER,
    GROUP
}
