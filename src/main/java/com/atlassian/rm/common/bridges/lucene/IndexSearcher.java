/*
 * Runs queries over one reader and reports hits either to a DocumentConsumer, leaf by leaf, or as
 * a list of top-scoring document numbers. ConsumerCollector adapts Lucene's collector calls:
 * before collecting a leaf, Lucene hands it that leaf's reader and doc base, and it passes both
 * along with every hit.
 */
package com.atlassian.rm.common.bridges.lucene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.search.Collector;
import org.apache.lucene.search.QueryWrapperFilter;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Scorer;

public class IndexSearcher
{
    private final org.apache.lucene.search.IndexSearcher searcher;
    private final IndexReader reader;

    IndexSearcher(final org.apache.lucene.search.IndexSearcher searcher, final IndexReader reader)
    {
        this.searcher = searcher;
        this.reader = reader;
    }

    public IndexReader getIndexReader()
    {
        return reader;
    }

    public void search(final Query query, final DocumentConsumer consumer) throws IOException
    {
        searcher.search(query.lucene(), new ConsumerCollector(consumer));
    }

    /**
     * Only documents that also match the filter query reach the consumer.
     */
    public void search(final Query query, final Query filter, final DocumentConsumer consumer) throws IOException
    {
        searcher.search(query.lucene(), new QueryWrapperFilter(filter.lucene()), new ConsumerCollector(consumer));
    }

    /**
     * The numbers of the best scoring documents, at most limit of them.
     */
    public List<Integer> search(final Query query, final int limit) throws IOException
    {
        final List<Integer> docs = new ArrayList<>();
        // The hit count is capped at the index size but kept at least 1, because Lucene rejects a
        // count of zero; for example, limit 100 over 40 documents asks for 40, and over an empty
        // index it asks for 1.
        for (final ScoreDoc scoreDoc : searcher.search(query.lucene(), Math.min(limit, Math.max(1, searcher.maxDoc()))).scoreDocs)
        {
            docs.add(scoreDoc.doc);
        }
        return docs;
    }

    public boolean isMatch(final Query query, final int doc) throws IOException
    {
        // Asks Lucene for the score explanation of this one document and keeps only whether it
        // matched.
        return searcher.explain(query.lucene(), doc).isMatch();
    }

    public void close() throws IOException
    {
        searcher.close();
    }

    private static final class ConsumerCollector extends Collector
    {
        private final DocumentConsumer consumer;
        private IndexReader reader;
        private int docBase;

        ConsumerCollector(final DocumentConsumer consumer)
        {
            this.consumer = consumer;
        }

        /**
         * Scores are never passed on, so the scorer is not kept.
         */
        @Override
        public void setScorer(final Scorer scorer)
        {
        }

        @Override
        public void collect(final int doc) throws IOException
        {
            consumer.consume(reader, docBase, doc);
        }

        @Override
        public void setNextReader(final org.apache.lucene.index.IndexReader nextReader, final int nextDocBase)
        {
            // Makes a fresh wrapper for each leaf, which still equals any other wrapper of the
            // same leaf, such as those from extractAllReaders.
            reader = new IndexReader(nextReader);
            docBase = nextDocBase;
        }

        @Override
        public boolean acceptsDocsOutOfOrder()
        {
            return consumer.acceptsDocsOutOfOrder();
        }
    }
}
