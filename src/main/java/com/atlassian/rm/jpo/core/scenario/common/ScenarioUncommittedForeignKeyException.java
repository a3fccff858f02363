package com.atlassian.rm.jpo.core.scenario.common;

/**
 * An item refers to an item that is not committed yet.
 */
public class ScenarioUncommittedForeignKeyException extends Exception
{
    public ScenarioUncommittedForeignKeyException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
