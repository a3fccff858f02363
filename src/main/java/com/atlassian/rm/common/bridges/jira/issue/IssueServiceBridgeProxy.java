/*
 * Spring component that holds the one injected IssueServiceBridge and returns that same instance
 * from get().
 */
package com.atlassian.rm.common.bridges.jira.issue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.common.bridges.jira.issue.IssueServiceBridgeProxy")
public class IssueServiceBridgeProxy
{
    private final IssueServiceBridge bridge;

    @Autowired
    IssueServiceBridgeProxy(final IssueServiceBridge bridge)
    {
        this.bridge = bridge;
    }

    public IssueServiceBridge get()
    {
        return bridge;
    }
}
