/*
 * Holds change numbers by target type and then by item key, merged so that each item keeps its
 * highest number. Sequences from several steps are folded together with incorporate. isOlderThan
 * compares one sequence with another to tell whether any of its items has since been numbered
 * higher.
 */
package com.atlassian.rm.jpo.core.scenario.common.result.changesequence.data;

import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityTargetType;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The change number of each item: the running count of the scenario's items of its type at the item's last change.
 */
public class ScenarioChangeSequence
{
    private final Map<ScenarioEntityTargetType, Map<String, Long>> sequences = new EnumMap<>(ScenarioEntityTargetType.class);

    public Map<ScenarioEntityTargetType, Map<String, Long>> getSequences()
    {
        // The live maps are handed out, so writes through them bypass the keep-the-highest rule of
        // put.
        return sequences;
    }

    /**
     * Keeps the later number of each item.
     */
    public void put(final ScenarioEntityTargetType targetType, final String itemKey, final long changeNumber)
    {
        sequences.computeIfAbsent(targetType, type -> new HashMap<>()).merge(itemKey, changeNumber, Math::max);
    }

    public void incorporate(final ScenarioChangeSequence other)
    {
        other.sequences.forEach((targetType, numbers) -> numbers.forEach((itemKey, number) -> put(targetType, itemKey, number)));
    }

    /**
     * True when the other sequence has a later number for one of this sequence's items.
     */
    public boolean isOlderThan(final ScenarioChangeSequence other)
    {
        // An item the other sequence lacks counts as Long.MIN_VALUE and so never makes this one
        // older, and items only the other holds are never looked at; this with x=4 against other
        // with x=6 gives true.
        return sequences.entrySet().stream().anyMatch(byType -> byType.getValue().entrySet().stream().anyMatch(
                item -> other.sequences.getOrDefault(byType.getKey(), Map.of()).getOrDefault(item.getKey(), Long.MIN_VALUE) > item.getValue()));
    }
}
