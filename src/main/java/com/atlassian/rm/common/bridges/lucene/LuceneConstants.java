/*
 * Holds the Lucene version and analyzer shared by writers and the query parser, so query text is
 * split into terms the same way as indexed text.
 */
package com.atlassian.rm.common.bridges.lucene;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.util.Version;

public final class LuceneConstants
{
    static final Version VERSION = Version.LUCENE_36;
    static final Analyzer ANALYZER = new StandardAnalyzer(VERSION);

    private LuceneConstants()
    {
    }

    public static String valueOf(final boolean value)
    {
        return String.valueOf(value);
    }
}
