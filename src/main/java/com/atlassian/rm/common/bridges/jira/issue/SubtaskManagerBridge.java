/*
 * Forwards sub-task linking to the host's SubTaskManager. createSubTaskIssueLink records a new
 * parent link and may throw the host's checked CreateException, while changeParent moves an
 * existing sub-task under another parent. The argument order differs: the parent comes first when
 * linking and the sub-task first when moving.
 */
package com.atlassian.rm.common.bridges.jira.issue;

import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.issue.Issue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.common.bridges.jira.issue.SubtaskManagerBridge")
public class SubtaskManagerBridge
{
    private final SubTaskManager subTaskManager;

    @Autowired
    SubtaskManagerBridge(final SubTaskManager subTaskManager)
    {
        this.subTaskManager = subTaskManager;
    }

    public void createSubTaskIssueLink(final Issue parentIssue, final Issue subTask) throws CreateException
    {
        subTaskManager.createSubTaskIssueLink(parentIssue, subTask);
    }

    public void changeParent(final Issue subTask, final Issue parentIssue)
    {
        subTaskManager.changeParent(subTask, parentIssue);
    }
}
