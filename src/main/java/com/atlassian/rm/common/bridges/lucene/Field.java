/*
 * Wraps a Lucene field and builds fields through Factory: text fields indexed as a Configuration
 * says, numeric fields, and booleans as untokenized "true" or "false" text. Configuration picks
 * only Lucene's indexing mode, and its Builder passes through the one configuration it was given.
 */
package com.atlassian.rm.common.bridges.lucene;

import java.util.function.Supplier;

import org.apache.lucene.document.Field.Index;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.document.NumericField;

public class Field
{
    final Fieldable field;

    Field(final Fieldable field)
    {
        this.field = field;
    }

    public String getName()
    {
        return field.name();
    }

    public String getStringValue()
    {
        // For a numeric field Lucene gives the number as text here.
        return field.stringValue();
    }

    public interface Configuration
    {
        /**
         * Each get of the supplier makes a new builder, so builders are never shared.
         */
        Supplier<Builder> BUILDER = Builder::new;

        Index getIndex();

        final class Builder
        {
            private Configuration configuration;

            public Builder set(final Configuration configuration)
            {
                this.configuration = configuration;
                return this;
            }

            // Lucene 3.6 takes several values under one name, and sorts on any single-term field,
            // without a flag on the field.
            public Builder setMultiValued(final boolean multiValued)
            {
                return this;
            }

            public Builder setSortable(final boolean sortable)
            {
                return this;
            }

            public Configuration build()
            {
                // Returns whatever set stored last, or null if set was never called.
                return configuration;
            }
        }
    }

    public enum StandardConfigurations implements Configuration
    {
        /**
         * Tokenized by the shared StandardAnalyzer, so a term query must match a single
         * lower-cased word.
         */
        ANALYZED(Index.ANALYZED),
        /**
         * Indexed as one term equal to the whole value, for exact term matches.
         */
        NOT_ANALYZED(Index.NOT_ANALYZED),
        /**
         * One exact term with norms omitted, so the field adds no length normalization or boost to
         * scores.
         */
        NOT_ANALYZED_NO_NORMS(Index.NOT_ANALYZED_NO_NORMS);

        private final Index index;

        StandardConfigurations(final Index index)
        {
            this.index = index;
        }

        @Override
        public Index getIndex()
        {
            return index;
        }
    }

    /**
     * Every field is stored, so that documents can be read back.
     */
    public static class Factory
    {
        public Field createTextField(final String name, final String value, final Configuration configuration)
        {
            return new Field(new org.apache.lucene.document.Field(name, value, Store.YES, configuration.getIndex()));
        }

        public Field createNumericField(final String name, final double value)
        {
            // The third argument indexes the number as trie terms, which NumericRangeQuery
            // searches.
            return new Field(new NumericField(name, Store.YES, true).setDoubleValue(value));
        }

        public Field createNumericField(final String name, final long value)
        {
            return new Field(new NumericField(name, Store.YES, true).setLongValue(value));
        }

        public Field createBooleanField(final String name, final boolean value)
        {
            return createTextField(name, LuceneConstants.valueOf(value), StandardConfigurations.NOT_ANALYZED);
        }
    }
}
