/*
 * Checked exception that carries only a message and no cause.
 */
package com.atlassian.rm.jpo.core.program;

public class PlanPermissionDeniedException extends Exception
{
    public PlanPermissionDeniedException(final String message)
    {
        super(message);
    }
}
