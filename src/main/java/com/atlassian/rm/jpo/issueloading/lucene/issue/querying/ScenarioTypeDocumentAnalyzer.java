/*
 * Finds the scenario type of an index document by reading its scenario type field.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.LuceneAccessor;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.ScenarioTypeDocumentAnalyzer")
class ScenarioTypeDocumentAnalyzer
{
    private final IssueFieldNaming fieldNaming;

    @Autowired
    ScenarioTypeDocumentAnalyzer(final IssueFieldNaming fieldNaming)
    {
        this.fieldNaming = fieldNaming;
    }

    ScenarioType getScenarioType(final LuceneAccessor luceneAccessor, final int doc) throws IOException
    {
        // Only this one field is requested, and its stored name is turned into a ScenarioType by
        // valueOf, which throws IllegalArgumentException for a name matching no constant; an
        // IOException from the read passes to the caller.
        final String field = fieldNaming.get().getScenarioTypeFieldName();
        return ScenarioType.valueOf(luceneAccessor.getMultiReader().getDocument(doc, List.of(field)).getValue(field));
    }
}
