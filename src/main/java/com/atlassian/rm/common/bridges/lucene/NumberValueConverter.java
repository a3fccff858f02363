/*
 * Query.Factory uses this to turn range bounds into text, so values stored in a field must be
 * written through the same method for those ranges to match them.
 */
package com.atlassian.rm.common.bridges.lucene;

import org.apache.lucene.util.NumericUtils;

/**
 * Writes a number as a prefix-coded term, whose text order is the numeric order, so term ranges
 * over such values compare numbers.
 */
public class NumberValueConverter
{
    public String getStringForLucene(final Double value)
    {
        return NumericUtils.doubleToPrefixCoded(value);
    }

    public static class Factory
    {
        public NumberValueConverter create()
        {
            return new NumberValueConverter();
        }
    }
}
