/*
 * Holds two values of independent types, set once at construction and read back unchanged through
 * the getters; either value may be null.
 */
package com.atlassian.rm.common.basics;

public class Pair<A, B>
{
    private final A firstValue;
    private final B secondValue;

    public Pair(final A firstValue, final B secondValue)
    {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public A getFirstValue()
    {
        return firstValue;
    }

    public B getSecondValue()
    {
        return secondValue;
    }
}
