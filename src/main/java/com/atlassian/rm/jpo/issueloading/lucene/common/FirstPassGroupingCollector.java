/*
 * A document consumer that, once fed documents, hands back the group values it collected.
 */
package com.atlassian.rm.jpo.issueloading.lucene.common;

import com.atlassian.rm.common.bridges.lucene.DocumentConsumer;

abstract class FirstPassGroupingCollector implements DocumentConsumer
{
    public abstract FirstPassGroupingResult getResult();
}
