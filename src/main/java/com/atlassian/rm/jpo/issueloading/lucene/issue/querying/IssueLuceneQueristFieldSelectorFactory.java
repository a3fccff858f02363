/*
 * Builds the field selector for one query from the analysers that the analyser factory gives for
 * the query's configuration, so what is read from documents follows that configuration.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.IndexConfigurationAnalyserFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneQueristFieldSelectorFactory")
public class IssueLuceneQueristFieldSelectorFactory
{
    private final IndexConfigurationAnalyserFactory analyserFactory;

    @Autowired
    IssueLuceneQueristFieldSelectorFactory(final IndexConfigurationAnalyserFactory analyserFactory)
    {
        this.analyserFactory = analyserFactory;
    }

    public IssueLuceneQueristFieldSelector create(final LuceneIssueQueryDataConfiguration dataConfiguration)
    {
        // The analysers are fetched on every call, and nothing is cached here between queries.
        return new IssueLuceneQueristFieldSelector(analyserFactory.getAllAnalysers(dataConfiguration));
    }
}
