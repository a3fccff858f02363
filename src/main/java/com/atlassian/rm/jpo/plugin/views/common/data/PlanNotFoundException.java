/*
 * Checked exception for a plan id that loads no plan.
 */
package com.atlassian.rm.jpo.plugin.views.common.data;

public class PlanNotFoundException extends Exception
{
    public PlanNotFoundException(final String message)
    {
        super(message);
    }
}
