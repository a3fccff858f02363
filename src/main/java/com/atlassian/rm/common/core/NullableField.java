/*
 * Immutable holder of an optional value, built only through its two factory methods.
 */
package com.atlassian.rm.common.core;

import java.util.Optional;

/**
 * A value to set that may be empty, meaning the stored value is to be cleared.
 */
public final class NullableField<T>
{
    private final Optional<T> value;

    private NullableField(final Optional<T> value)
    {
        this.value = value;
    }

    public static <T> NullableField<T> empty()
    {
        return new NullableField<>(Optional.empty());
    }

    public static <T> NullableField<T> withValue(final T value)
    {
        // A null argument gives an empty field, the same as empty().
        return new NullableField<>(Optional.ofNullable(value));
    }

    public boolean isEmpty()
    {
        return value.isEmpty();
    }

    public Optional<T> getValue()
    {
        return value;
    }
}
