/*
 * Holds one shared cache of versioned issue indices keyed by Long, which callers read and write
 * directly through getCache.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.scenario;

import com.atlassian.rm.jpo.issueloading.lucene.issue.common.VersionedIssueIndex;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.scenario.ScenarioIndexCache")
public class ScenarioIndexCache
{
    /**
     * An entry that is neither read nor written for an hour is evicted; no size limit is set.
     */
    private final Cache<Long, VersionedIssueIndex> cache = CacheBuilder.newBuilder().expireAfterAccess(1, TimeUnit.HOURS).build();

    public Cache<Long, VersionedIssueIndex> getCache()
    {
        return cache;
    }
}
