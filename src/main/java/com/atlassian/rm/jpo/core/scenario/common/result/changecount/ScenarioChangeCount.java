/*
 * Records affected item keys in nested maps, first by entity target type and then by scenario
 * type, with a set of keys at each leaf. Results fill it through add and merge counts with
 * incorporate.
 */
package com.atlassian.rm.jpo.core.scenario.common.result.changecount;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.rank.RangedItemKey;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityTargetType;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The items an operation changed, by entity type and by the kind of change.
 */
public class ScenarioChangeCount
{
    /**
     * EnumMaps iterate in enum declaration order, and LinkedHashSets keep first-insertion order
     * and drop duplicates.
     */
    private final Map<ScenarioEntityTargetType, Map<ScenarioType, Set<RangedItemKey>>> keys = new EnumMap<>(ScenarioEntityTargetType.class);

    public Optional<Set<RangedItemKey>> get(final ScenarioEntityTargetType targetType, final ScenarioType scenarioType)
    {
        // Empty when no key was recorded for that pair.
        return Optional.ofNullable(keys.get(targetType)).map(byType -> byType.get(scenarioType));
    }

    public Set<RangedItemKey> getAllAffectedKeys()
    {
        final Set<RangedItemKey> all = new LinkedHashSet<>();
        keys.values().forEach(byType -> byType.values().forEach(all::addAll));
        return all;
    }

    public void incorporate(final ScenarioChangeCount other)
    {
        // Every key goes through add, so this count builds its own maps and sets and does not
        // share the other count's.
        other.keys.forEach((targetType, byType) -> byType.forEach((scenarioType, itemKeys) ->
                itemKeys.forEach(itemKey -> add(targetType, scenarioType, itemKey))));
    }

    void add(final ScenarioEntityTargetType targetType, final ScenarioType scenarioType, final RangedItemKey itemKey)
    {
        // Package-private. Inner maps and sets are created on first use, so adding the same key
        // twice stores it once.
        keys.computeIfAbsent(targetType, type -> new EnumMap<>(ScenarioType.class))
                .computeIfAbsent(scenarioType, type -> new LinkedHashSet<>())
                .add(itemKey);
    }
}
