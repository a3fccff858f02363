/*
 * An index of issues, tagged with its type, from which readers are opened on demand.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.common;

import com.atlassian.rm.common.bridges.lucene.IndexReader;

import java.io.IOException;

public interface IssueIndex
{
    IssueIndexType getIndexType();

    /**
     * A new reader of the index, which the caller closes.
     */
    IndexReader openLuceneIndexReader() throws IOException;
}
