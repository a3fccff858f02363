package com.atlassian.rm.jpo.issueloading.lucene.common;

import com.atlassian.rm.common.bridges.lucene.DocumentConsumer;

/**
 * Collects the group values of the documents it is given.
 */
abstract class FirstPassGroupingCollector implements DocumentConsumer
{
    public abstract FirstPassGroupingResult getResult();
}
