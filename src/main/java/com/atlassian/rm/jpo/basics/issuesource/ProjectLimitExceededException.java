/*
 * A checked exception that carries only a message.
 */
package com.atlassian.rm.jpo.basics.issuesource;

public class ProjectLimitExceededException extends Exception
{
    public ProjectLimitExceededException(final String message)
    {
        super(message);
    }
}
