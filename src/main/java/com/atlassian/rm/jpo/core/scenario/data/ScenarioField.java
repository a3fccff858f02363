/*
 * Immutable three-state value for one field of a change: unchanged, changed to a value, or changed
 * to nothing. Both factories fix the state, and an unchanged field always carries an empty value.
 */
package com.atlassian.rm.jpo.core.scenario.data;

import java.util.Optional;

import javax.annotation.Nullable;

/**
 * One field of a scenario change: unchanged, or changed to a value; a change to no value deletes the value.
 */
public final class ScenarioField<T>
{
    private final boolean changed;
    private final Optional<T> value;

    private ScenarioField(final boolean changed, final Optional<T> value)
    {
        this.changed = changed;
        this.value = value;
    }

    public static <T> ScenarioField<T> createUnchanged()
    {
        return new ScenarioField<>(false, Optional.empty());
    }

    /**
     * A null argument makes a deletion: changed, with an empty value.
     */
    public static <T> ScenarioField<T> createChanged(@Nullable final T value)
    {
        return new ScenarioField<>(true, Optional.ofNullable(value));
    }

    public boolean isChanged()
    {
        return changed;
    }

    public boolean isUnchanged()
    {
        return !changed;
    }

    public boolean isDeleted()
    {
        return changed && value.isEmpty();
    }

    public Optional<T> getValue()
    {
        return value;
    }

    /**
     * The value as a scenario sees it: the changed value, else the committed one.
     */
    public Optional<T> mergeWith(final Optional<T> committed)
    {
        // Example: unchanged with committed 5 gives 5; changed to 7 gives 7; a deletion gives
        // empty even though committed is 5.
        return changed ? value : committed;
    }

    /**
     * Empty when unchanged, else the new value, which may be empty.
     */
    public Optional<Optional<T>> toDoubleOptional()
    {
        // A deletion gives an Optional holding an empty Optional, which stays distinguishable from
        // unchanged.
        return changed ? Optional.of(value) : Optional.empty();
    }
}
