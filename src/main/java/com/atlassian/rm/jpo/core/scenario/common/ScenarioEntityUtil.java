/*
 * Static helpers that sort keys using ScenarioItemKeyHandler's prefix test.
 */
package com.atlassian.rm.jpo.core.scenario.common;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;

import java.util.Collection;
import java.util.List;

/**
 * Tells committed items, keyed by their id, from the items a scenario added under virtual keys.
 */
public final class ScenarioEntityUtil
{
    private ScenarioEntityUtil()
    {
    }

    public static boolean isRealId(final String itemKey)
    {
        // Any key without the virtual prefix counts as real, numeric or not; a null key throws.
        return !ScenarioItemKeyHandler.isScenarioItemKey(itemKey);
    }

    public static boolean isRealEntity(final ScenarioEntity entity)
    {
        return isRealId(entity.getItemKey());
    }

    public static List<Long> extractRealIdsAsLong(final Collection<? extends ScenarioEntity> entities)
    {
        // Keeps the input order; a real key that is not a number makes Long.valueOf throw.
        return entities.stream().filter(ScenarioEntityUtil::isRealEntity).map(entity -> Long.valueOf(entity.getItemKey())).toList();
    }
}
