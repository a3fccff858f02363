package com.atlassian.rm.common.env.cache;

import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Component;

/**
 * Tells the plug-in's caches that kept values for one request apart from the next.
 */
@Component("com.atlassian.rm.common.env.cache.EnvironmentCacheFactory")
public class EnvironmentCacheFactory
{
    private final AtomicLong request = new AtomicLong();

    /**
     * Starts a new request: what was cached for the one before is not reused.
     */
    public void signalNewRequest()
    {
        request.incrementAndGet();
    }
}
