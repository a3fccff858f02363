/*
 * Record that pairs an optional scenario id with an item key, with factories for the ranged and
 * unranged cases. Equality compares both parts, so the same item key in two scenarios gives two
 * distinct keys.
 */
package com.atlassian.rm.jpo.core.rank;

import java.util.Optional;

/**
 * An item key within its range: the scenario that holds the item, or no range for a committed item.
 */
public record RangedItemKey(Optional<Long> range, String itemKey)
{
    public static RangedItemKey ranged(final long scenarioId, final String itemKey)
    {
        return new RangedItemKey(Optional.of(scenarioId), itemKey);
    }

    public static RangedItemKey defaultRanged(final String itemKey)
    {
        return new RangedItemKey(Optional.empty(), itemKey);
    }

    public String getItemKey()
    {
        return itemKey;
    }
}
