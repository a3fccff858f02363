/*
 * Spring component that holds the one injected CustomFieldManagerBridge and returns that same
 * instance from every get().
 */
package com.atlassian.rm.common.bridges.jira.issue.fields;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.common.bridges.jira.issue.fields.CustomFieldManagerBridgeProxy")
public class CustomFieldManagerBridgeProxy
{
    private final CustomFieldManagerBridge bridge;

    @Autowired
    CustomFieldManagerBridgeProxy(final CustomFieldManagerBridge bridge)
    {
        this.bridge = bridge;
    }

    public CustomFieldManagerBridge get()
    {
        return bridge;
    }
}
