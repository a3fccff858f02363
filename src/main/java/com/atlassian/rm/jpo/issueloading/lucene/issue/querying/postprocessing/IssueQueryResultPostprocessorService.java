/*
 * Declares a pass that alters a list of query results in place, using the query's data
 * configuration.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.postprocessing;

import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;

import java.util.List;

public interface IssueQueryResultPostprocessorService<T>
{
    void process(LuceneIssueQueryDataConfiguration dataConfiguration, List<T> results);
}
