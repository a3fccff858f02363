/*
 * The builder defaults to CurrentUser, so None must be set explicitly.
 */
package com.atlassian.rm.jpo.core.issue.querying;

/**
 * Whose view of the host's issues a query takes: none restricts nothing, CurrentUser the signed-in user's.
 */
public enum QueryPermissionSettings
{
    None, CurrentUser
}
