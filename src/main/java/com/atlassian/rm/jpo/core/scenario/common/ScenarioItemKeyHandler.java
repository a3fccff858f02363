/*
 * Builds and tests item keys. Virtual keys are the prefix plus a random UUID, and a combined key
 * joins a scenario id and an item key with a colon.
 */
package com.atlassian.rm.jpo.core.scenario.common;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.stereotype.Component;

/**
 * Item keys: a committed item is keyed by its id, an item that exists only in a scenario by a virtual key. The
 * combined key names an item within one scenario.
 */
@Component("com.atlassian.rm.jpo.core.scenario.common.ScenarioItemKeyHandler")
public class ScenarioItemKeyHandler
{
    private static final String VIRTUAL_PREFIX = "s-";

    public static boolean isScenarioItemKey(final String itemKey)
    {
        // Static so that ScenarioEntityUtil can use it without an instance; a null key throws.
        return itemKey.startsWith(VIRTUAL_PREFIX);
    }

    public String generateRandomUniqueVirtualId()
    {
        return VIRTUAL_PREFIX + UUID.randomUUID();
    }

    public String combine(final String itemKey, final long scenarioId)
    {
        // For scenario 7 and item key 42 this gives 7:42.
        return scenarioId + ":" + itemKey;
    }

    public String combine(final Long itemId, final long scenarioId)
    {
        return combine(String.valueOf(itemId), scenarioId);
    }

    /**
     * Each combined key mapped to its item key.
     */
    public Map<String, String> combine(final Collection<String> itemKeys, final long scenarioId)
    {
        // The LinkedHashMap keeps input order, and a repeated item key is stored only once.
        final Map<String, String> combined = new LinkedHashMap<>();
        for (final String itemKey : itemKeys)
        {
            combined.put(combine(itemKey, scenarioId), itemKey);
        }
        return combined;
    }
}
