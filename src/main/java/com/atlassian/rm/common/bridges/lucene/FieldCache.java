/*
 * Gives per-document access to one field's values through Lucene's shared field cache, where each
 * document maps to an ordinal into the field's sorted distinct values. Lucene keeps that cache per
 * reader, so repeat calls on the same reader reuse it.
 */
package com.atlassian.rm.common.bridges.lucene;

import java.io.IOException;

public class FieldCache
{
    public StringIndex getStringIndex(final IndexReader reader, final String field) throws IOException
    {
        return new StringIndex(org.apache.lucene.search.FieldCache.DEFAULT.getStringIndex(reader.reader, field));
    }

    /**
     * Per document the ordinal of its value in the sorted values of the field; ordinal 0 is no value.
     */
    public static class StringIndex
    {
        private final org.apache.lucene.search.FieldCache.StringIndex index;

        StringIndex(final org.apache.lucene.search.FieldCache.StringIndex index)
        {
            this.index = index;
        }

        public int order(final int doc)
        {
            return index.order[doc];
        }

        public int orderSize()
        {
            return index.order.length;
        }

        public String lookup(final int ord)
        {
            return index.lookup[ord];
        }

        /**
         * Returns the value's ordinal, or a negative number when the field has no such value.
         */
        public int binarySearchLookup(final String value)
        {
            return index.binarySearchLookup(value);
        }
    }
}
