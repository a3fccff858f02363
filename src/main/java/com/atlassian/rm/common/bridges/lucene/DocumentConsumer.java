/*
 * Callback for search hits, where a hit's number in the whole index is positionBase plus
 * unbasedPosition; for example, base 100 and position 7 give 107.
 */
package com.atlassian.rm.common.bridges.lucene;

import java.io.IOException;

/**
 * Receives each matching document as Lucene's Collector does: the sub-reader, its doc base and the
 * document's number within that sub-reader.
 */
public interface DocumentConsumer
{
    void consume(IndexReader reader, int positionBase, int unbasedPosition) throws IOException;

    boolean acceptsDocsOutOfOrder();
}
