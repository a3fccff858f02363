/*
 * Turns one group of documents, keyed by index type to document numbers, into a T, reading the
 * index as it goes.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public interface IssueLuceneReader<T>
{
    T readGroup(Map<IssueIndexType, Set<Integer>> groupDocs) throws IOException;
}
