/*
 * Checked exception that carries only a message, so callers must declare or catch it.
 */
package com.atlassian.rm.teams.api.common;

public class TeamManagementEntityNotAvailableException extends Exception
{
    public TeamManagementEntityNotAvailableException(final String message)
    {
        super(message);
    }
}
