/*
 * Joins several readers into one, with document numbers running through the readers in the
 * collection's iteration order, each reader starting where the previous one ends.
 */
package com.atlassian.rm.common.bridges.lucene;

import java.util.Collection;

import org.apache.lucene.index.MultiReader;

/**
 * Reads several readers as one; closing it closes them.
 */
public class MultiIndexReader extends IndexReader
{
    public MultiIndexReader(final Collection<IndexReader> readers)
    {
        super(new MultiReader(readers.stream().map(reader -> reader.reader).toArray(org.apache.lucene.index.IndexReader[]::new)));
    }
}
