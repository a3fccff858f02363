/*
 * Signals a sub-task placed outside its parent's project, with a fixed message.
 */
package com.atlassian.rm.jpo.env.issues;

public class SubtaskInWrongProjectException extends EnvironmentIssueServiceException
{
    public SubtaskInWrongProjectException()
    {
        super("A sub-task must be in the project of its parent.");
    }
}
