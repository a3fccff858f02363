/*
 * Hands out named maps kept per thread, so each thread sees only its own caches.
 */
package com.atlassian.rm.common.env.cache;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Caches that live for one request of the current thread: a request that signals its start drops what the thread's
 * previous request cached.
 */
@Component("com.atlassian.rm.common.env.cache.EnvironmentCacheFactory")
public class EnvironmentCacheFactory
{
    private final ThreadLocal<Map<String, Map<?, ?>>> requestCaches = ThreadLocal.withInitial(HashMap::new);

    public void signalNewRequest()
    {
        // Removing the thread's value makes the next get start from a new empty map of caches.
        requestCaches.remove();
    }

    @SuppressWarnings("unchecked")
    public <K, V> Map<K, V> getRequestCache(final String name)
    {
        // The same name returns the same map until the next signal, and the caller picks the key
        // and value types.
        return (Map<K, V>) requestCaches.get().computeIfAbsent(name, key -> new HashMap<>());
    }
}
