package com.atlassian.rm.jpo.core.program;

/**
 * The current user lacks the permission a plan requires.
 */
public class PlanPermissionDeniedException extends Exception
{
    public PlanPermissionDeniedException(final String message)
    {
        super(message);
    }
}
