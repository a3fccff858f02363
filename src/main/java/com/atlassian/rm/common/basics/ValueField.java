/*
 * Separates a field that was never given from one given with no value. createUndefined yields
 * defined false with an empty value, while createDefined(null) yields defined true with an empty
 * value, so callers check isDefined before reading getValue. Both parts are fixed at construction.
 */
package com.atlassian.rm.common.basics;

import java.util.Optional;

import javax.annotation.Nullable;

/**
 * A field that is either undefined (not given at all) or defined with a value that may be absent.
 */
public final class ValueField<T>
{
    private final boolean defined;
    private final Optional<T> value;

    private ValueField(final boolean defined, final Optional<T> value)
    {
        this.defined = defined;
        this.value = value;
    }

    public static <T> ValueField<T> createDefined(@Nullable final T value)
    {
        return new ValueField<>(true, Optional.ofNullable(value));
    }

    public static <T> ValueField<T> createDefined(final Optional<T> value)
    {
        return new ValueField<>(true, value);
    }

    public static <T> ValueField<T> createUndefined()
    {
        return new ValueField<>(false, Optional.empty());
    }

    /**
     * Keeps the defined flag and truncates a present double toward zero, so 2.9 becomes 2 and -2.9
     * becomes -2; an empty value stays empty.
     */
    public static ValueField<Long> convertDoubleToLong(final ValueField<Double> field)
    {
        return new ValueField<>(field.defined, field.value.map(Double::longValue));
    }

    public boolean isDefined()
    {
        return defined;
    }

    public Optional<T> getValue()
    {
        return value;
    }
}
