/*
 * Holds two mutable collectors, a change count and a change sequence, that operations fill and
 * merge. Loops start from empty() and fold in each step with incorporate, which changes this
 * object's collectors in place.
 */
package com.atlassian.rm.jpo.core.scenario.common.result;

import com.atlassian.rm.jpo.core.rank.RangedItemKey;
import com.atlassian.rm.jpo.core.scenario.common.result.changecount.ScenarioChangeCount;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.data.ScenarioChangeSequence;

import java.util.Optional;
import java.util.Set;

/**
 * What a scenario operation changed, and the new change numbers of the changed items.
 */
public class ScenarioOperationResult
{
    private final ScenarioChangeCount changeCount;
    private final ScenarioChangeSequence changeSequence;

    private ScenarioOperationResult(final ScenarioChangeCount changeCount, final ScenarioChangeSequence changeSequence)
    {
        this.changeCount = changeCount;
        this.changeSequence = changeSequence;
    }

    /**
     * Each call makes new, empty collectors, so results built this way share none.
     */
    public static ScenarioOperationResult empty()
    {
        return new ScenarioOperationResult(new ScenarioChangeCount(), new ScenarioChangeSequence());
    }

    /**
     * Keeps the given objects, so later incorporate calls change them too.
     */
    public static ScenarioOperationResult from(final ScenarioChangeCount changeCount, final ScenarioChangeSequence changeSequence)
    {
        return new ScenarioOperationResult(changeCount, changeSequence);
    }

    public ScenarioChangeCount getChangeCount()
    {
        return changeCount;
    }

    public ScenarioChangeSequence getChangeSequence()
    {
        return changeSequence;
    }

    public void incorporate(final ScenarioOperationResult other)
    {
        // Count keys are copied into this result's own maps; the other count is only read.
        changeCount.incorporate(other.changeCount);
        changeSequence.incorporate(other.changeSequence);
    }

    /**
     * The changed item when the operation changed exactly one.
     */
    public Optional<RangedItemKey> getSingleKey()
    {
        // Keys are gathered across all entity and change types into one set, so a key recorded
        // twice counts once. Zero or several keys give an empty result.
        final Set<RangedItemKey> keys = changeCount.getAllAffectedKeys();
        return keys.size() == 1 ? Optional.of(keys.iterator().next()) : Optional.empty();
    }

    public Optional<String> getSingleItemKey()
    {
        return getSingleKey().map(RangedItemKey::getItemKey);
    }
}
