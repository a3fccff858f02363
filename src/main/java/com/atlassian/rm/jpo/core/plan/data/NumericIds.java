/*
 * Shared helpers: each option enum implements Numbered, then parses or formats its id through the
 * same two generic methods.
 */
package com.atlassian.rm.jpo.core.plan.data;

import java.util.Arrays;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * The plan's option enums are stored by their numeric id.
 */
final class NumericIds
{
    interface Numbered
    {
        int getNumericId();
    }

    private NumericIds()
    {
    }

    /**
     * Empty for null and for an id that no constant has.
     */
    static <E extends Enum<E> & Numbered> Optional<E> parse(final Class<E> type, @Nullable final Integer id)
    {
        // Scans the constants in declaration order, so the first constant with a matching id wins;
        // a null id matches none.
        return Arrays.stream(type.getEnumConstants()).filter(value -> id != null && value.getNumericId() == id).findFirst();
    }

    static Optional<Integer> toOptionalId(final Optional<? extends Numbered> value)
    {
        return value.map(Numbered::getNumericId);
    }
}
