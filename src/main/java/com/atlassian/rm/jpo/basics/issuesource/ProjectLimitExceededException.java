package com.atlassian.rm.jpo.basics.issuesource;

/**
 * A plan takes issues from more projects than the plug-in's project limit allows.
 */
public class ProjectLimitExceededException extends Exception
{
    public ProjectLimitExceededException(final String message)
    {
        super(message);
    }
}
