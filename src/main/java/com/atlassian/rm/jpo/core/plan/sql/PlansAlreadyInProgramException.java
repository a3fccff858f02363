/*
 * Checked exception with a fixed message, raised when some of the given plans cannot be added to a
 * program.
 */
package com.atlassian.rm.jpo.core.plan.sql;

public class PlansAlreadyInProgramException extends Exception
{
    public PlansAlreadyInProgramException()
    {
        super("Some plans do not exist or are already in a program");
    }
}
