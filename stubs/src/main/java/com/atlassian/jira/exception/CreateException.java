// Stand-in of the host's failure to create an entity.
package com.atlassian.jira.exception;

public class CreateException extends Exception
{
    public CreateException(final String message)
    {
        super(message);
    }
}
