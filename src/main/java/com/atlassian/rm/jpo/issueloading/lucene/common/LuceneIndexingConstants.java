/*
 * Holds shared index constants. The private constructor keeps the class from being instantiated.
 */
package com.atlassian.rm.jpo.issueloading.lucene.common;

public final class LuceneIndexingConstants
{
    /**
     * The term the indices hold for no value, as the host's index does for no fix version, component or resolution.
     */
    public static final String EMPTY_INDEX_VALUE = "-1";

    private LuceneIndexingConstants()
    {
    }
}
