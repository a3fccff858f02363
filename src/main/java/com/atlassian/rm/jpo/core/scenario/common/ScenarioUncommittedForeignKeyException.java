/*
 * Checked exception that carries a message and the underlying cause.
 */
package com.atlassian.rm.jpo.core.scenario.common;

public class ScenarioUncommittedForeignKeyException extends Exception
{
    public ScenarioUncommittedForeignKeyException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
