/*
 * Gives the plug-in one shared instance of each index-bridge factory plus a field cache, all built
 * once with the component. It also makes the readers, parsers and date-range queries that need
 * arguments. Callers take the factories from the getters instead of constructing them, so every
 * user of this component shares the same FieldCache.
 */
package com.atlassian.rm.common.env.lucene;

import com.atlassian.rm.common.bridges.lucene.Document;
import com.atlassian.rm.common.bridges.lucene.Field;
import com.atlassian.rm.common.bridges.lucene.FieldCache;
import com.atlassian.rm.common.bridges.lucene.IndexReader;
import com.atlassian.rm.common.bridges.lucene.IndexStore;
import com.atlassian.rm.common.bridges.lucene.MultiIndexReader;
import com.atlassian.rm.common.bridges.lucene.NumberValueConverter;
import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.bridges.lucene.QueryParser;

import java.util.Collection;

import org.apache.lucene.document.DateTools;
import org.apache.lucene.search.TermRangeQuery;
import org.springframework.stereotype.Component;

/**
 * The plug-in's entry to the index library: the factories of queries, fields, documents and
 * in-memory index stores.
 */
@Component("com.atlassian.rm.common.env.lucene.EnvironmentIndexService")
public class EnvironmentIndexService
{
    /**
     * All six are created once per component and never replaced, and each getter hands out the
     * same instance every time.
     */
    private final Query.Factory queryFactory = new Query.Factory();
    private final Field.Factory fieldFactory = new Field.Factory();
    private final Document.Factory documentFactory = new Document.Factory();
    private final IndexStore.Factory indexStoreFactory = new IndexStore.Factory();
    private final NumberValueConverter.Factory numberValueConverterFactory = new NumberValueConverter.Factory();
    private final FieldCache fieldCache = new FieldCache();

    public Query.Factory getQueryFactory()
    {
        return queryFactory;
    }

    /**
     * Unlike getQueryFactory, each call yields a new builder from the shared factory.
     */
    public Query.Builder getQueryBuilder()
    {
        return queryFactory.createQueryBuilder();
    }

    public Field.Factory getFieldFactory()
    {
        return fieldFactory;
    }

    public Document.Factory getDocumentFactory()
    {
        return documentFactory;
    }

    public IndexStore.Factory getIndexStoryFactory()
    {
        return indexStoreFactory;
    }

    public NumberValueConverter.Factory getNumberValueConverterFactory()
    {
        return numberValueConverterFactory;
    }

    public FieldCache getFieldCache()
    {
        return fieldCache;
    }

    /**
     * A new MultiIndexReader is made on every call over the given readers, and nothing of it is
     * kept here.
     */
    public MultiIndexReader makeMultiIndexReader(final Collection<IndexReader> readers)
    {
        return new MultiIndexReader(readers);
    }

    /**
     * A new parser is made on every call for the given default field.
     */
    public QueryParser getQueryParserFor(final String defaultField)
    {
        return new QueryParser(defaultField);
    }

    /**
     * A range over a date field, whose values the index holds as second-precision date terms; a
     * null bound leaves that end open.
     */
    public Query createRangeQuery(final String field, final Long fromMillis, final Long toMillis,
            final boolean includeFrom, final boolean includeTo)
    {
        // Both bounds pass through toDateTerm, so from 1500 ms to 61999 ms becomes the terms for
        // second 1 and second 61, and a null bound leaves that end of the TermRangeQuery open.
        return new Query(new TermRangeQuery(field, toDateTerm(fromMillis), toDateTerm(toMillis), includeFrom, includeTo));
    }

    private static String toDateTerm(final Long millis)
    {
        // timeToString works in GMT and drops the milliseconds, so 61999 ms becomes
        // "19700101000101". Those fixed-width digits sort as text in time order, which the range
        // comparison relies on.
        return millis == null ? null : DateTools.timeToString(millis, DateTools.Resolution.SECOND);
    }
}
