/*
 * Spring component that holds the one injected SubtaskManagerBridge and returns that same instance
 * from get().
 */
package com.atlassian.rm.common.bridges.jira.issue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.common.bridges.jira.issue.SubtaskManagerBridgeProxy")
public class SubtaskManagerBridgeProxy
{
    private final SubtaskManagerBridge bridge;

    @Autowired
    SubtaskManagerBridgeProxy(final SubtaskManagerBridge bridge)
    {
        this.bridge = bridge;
    }

    public SubtaskManagerBridge get()
    {
        return bridge;
    }
}
