/*
 * Spring component that holds the one injected AgileCustomFieldsServiceBridge and returns that
 * same instance from get(). The epic link bridge and the rank extractor factory reach the custom
 * fields through it.
 */
package com.atlassian.rm.common.bridges.agile.customfields;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.common.bridges.agile.customfields.AgileCustomFieldsServiceBridgeProxy")
public class AgileCustomFieldsServiceBridgeProxy
{
    private final AgileCustomFieldsServiceBridge bridge;

    @Autowired
    AgileCustomFieldsServiceBridgeProxy(final AgileCustomFieldsServiceBridge bridge)
    {
        this.bridge = bridge;
    }

    public AgileCustomFieldsServiceBridge get()
    {
        return bridge;
    }
}
