// Stand-in of the host's exception for an entity that does not exist.
package com.atlassian.jira.bc;

public class EntityNotFoundException extends Exception
{
    public EntityNotFoundException(final String message)
    {
        super(message);
    }
}
