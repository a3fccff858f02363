/*
 * Spring component that holds the one injected LuceneQueryBuilderBridge and returns that same
 * instance from get().
 */
package com.atlassian.rm.common.bridges.jira.lucene;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.common.bridges.jira.lucene.LuceneQueryBuilderBridgeProxy")
public class LuceneQueryBuilderBridgeProxy
{
    private final LuceneQueryBuilderBridge bridge;

    @Autowired
    LuceneQueryBuilderBridgeProxy(final LuceneQueryBuilderBridge bridge)
    {
        this.bridge = bridge;
    }

    public LuceneQueryBuilderBridge get()
    {
        return bridge;
    }
}
