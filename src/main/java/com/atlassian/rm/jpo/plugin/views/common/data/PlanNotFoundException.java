package com.atlassian.rm.jpo.plugin.views.common.data;

/**
 * A page or its data names a plan that does not exist.
 */
public class PlanNotFoundException extends Exception
{
    public PlanNotFoundException(final String message)
    {
        super(message);
    }
}
