/*
 * Static checks that throw the checked DataValidationException with a message naming the offending
 * value, and return normally otherwise. notNull also returns its argument, so it can wrap an
 * assignment. The nested classes group checks on optional numbers and on the Optionals themselves.
 */
package com.atlassian.rm.common.basics.validation;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

public final class Validation
{
    private Validation()
    {
    }

    public static <T> T notNull(@Nullable final T value) throws DataValidationException
    {
        if (value == null)
        {
            throw new DataValidationException("Value must not be null.");
        }
        return value;
    }

    public static void notEqual(@Nullable final Object first, @Nullable final Object second) throws DataValidationException
    {
        // Objects.equals treats two nulls as equal, so notEqual(null, null) fails, while
        // notEqual(null, x) passes for any non-null x.
        if (Objects.equals(first, second))
        {
            throw new DataValidationException(String.format("Values must differ, both are %s.", first));
        }
    }

    /**
     * Checks on optional numbers: an absent value always passes.
     */
    public static final class Numbers
    {
        private Numbers()
        {
        }

        public static void positive(final Optional<? extends Number> value) throws DataValidationException
        {
            // Compares as double, so Integer, Long and Double values all work; 0 and -0.5 fail,
            // and 0.1 passes.
            if (value.isPresent() && value.get().doubleValue() <= 0)
            {
                throw new DataValidationException(String.format("Value %s must be positive.", value.get()));
            }
        }

        public static void notNegative(final Optional<? extends Number> value) throws DataValidationException
        {
            // Unlike positive, zero passes here: -1 fails and 0 passes.
            greaterThanOrEqual(value, 0);
        }

        public static void greaterThanOrEqual(final Optional<? extends Number> value, final double bound) throws DataValidationException
        {
            // The bound itself passes: with bound 5, a value of 5 passes and 4.99 fails.
            if (value.isPresent() && value.get().doubleValue() < bound)
            {
                throw new DataValidationException(String.format("Value %s must be at least %s.", value.get(), bound));
            }
        }
    }

    public static final class Optionals
    {
        private Optionals()
        {
        }

        public static void notNullAndPresent(@Nullable final Optional<?> value, final String message) throws DataValidationException
        {
            // A null Optional reference and an empty Optional fail alike, both with the caller's
            // message.
            if (value == null || !value.isPresent())
            {
                throw new DataValidationException(message);
            }
        }
    }
}
