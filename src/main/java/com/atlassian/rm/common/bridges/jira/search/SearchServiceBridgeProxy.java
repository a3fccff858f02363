/*
 * Holds the search service bridge that the Spring container injects, and returns that same
 * instance on every call to get.
 */
package com.atlassian.rm.common.bridges.jira.search;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.common.bridges.jira.search.SearchServiceBridgeProxy")
public class SearchServiceBridgeProxy
{
    private final SearchServiceBridge bridge;

    @Autowired
    SearchServiceBridgeProxy(final SearchServiceBridge bridge)
    {
        this.bridge = bridge;
    }

    public SearchServiceBridge get()
    {
        return bridge;
    }
}
