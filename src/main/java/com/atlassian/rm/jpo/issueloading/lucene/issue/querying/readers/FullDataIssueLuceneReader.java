/*
 * Turns one group of Lucene document numbers, keyed by index type, into a single combined result
 * for one issue. For each document, the extractor for its index type decides whether the document
 * matches the Lucene query. Only for matching documents does it load stored fields through the
 * shared multi reader, extract the values, and ask the explainer which fields and issue sources
 * matched. Results are collected per index type, and the id read from the first matched document
 * becomes the id of the whole result.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.readers;

import com.atlassian.rm.common.bridges.lucene.Document;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueCombinedQueryResult;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.LuceneAccessor;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.DocumentValues;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueIndexQueryResult;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueIndexQueryResultList;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneQueristFieldSelector;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneQuery;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneReader;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation.IssueLuceneExplainer;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.IssueIndexDocumentExtractor;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.IssueIndexDocumentExtractorService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FullDataIssueLuceneReader implements IssueLuceneReader<IssueCombinedQueryResult>
{
    private final IssueIndexDocumentExtractorService issueIndexDocumentExtractorService;

    private final LuceneAccessor luceneAccessor;

    private final IssueLuceneExplainer explainer;

    private final IssueQuery query;

    private final IssueLuceneQuery luceneQuery;

    private final IssueLuceneQueristFieldSelector fieldSelector;

    private final IssueFieldNamingDefinition fieldNaming;

    /**
     * Package-private; instances are built per query by
     * FullDataIssueLuceneReaderFactory.openNewReader, and every field stays fixed for the reader's
     * lifetime.
     */
    FullDataIssueLuceneReader(IssueIndexDocumentExtractorService issueIndexDocumentExtractorService,
                              LuceneAccessor luceneAccessor,
                              IssueLuceneExplainer explainer,
                              IssueQuery query, IssueLuceneQuery luceneQuery,
                              IssueLuceneQueristFieldSelector fieldSelector,
                              IssueFieldNamingDefinition fieldNaming)
    {
        this.issueIndexDocumentExtractorService = issueIndexDocumentExtractorService;
        this.luceneAccessor = luceneAccessor;
        this.explainer = explainer;
        this.query = query;
        this.luceneQuery = luceneQuery;
        this.fieldSelector = fieldSelector;
        this.fieldNaming = fieldNaming;
    }

    @Override
    public IssueCombinedQueryResult readGroup(final Map<IssueIndexType, Set<Integer>> groupDocs) throws IOException
    {
        Map<IssueIndexType, IssueIndexQueryResultList> groupedValueResults = new HashMap<>();

        // Stays null until a matched document supplies an id, so an empty groupDocs or a group
        // with no matches yields a null id and an empty map.
        String id = null;

        for(Map.Entry<IssueIndexType, Set<Integer>> entry : groupDocs.entrySet())
        {
            IssueIndexType sourceType = entry.getKey();

            for(int doc : entry.getValue())
            {
                // The extractor for the document's index type does both the match test and the
                // value extraction below.
                IssueIndexDocumentExtractor extractor = issueIndexDocumentExtractorService.forIndex(sourceType);

                if(extractor.matches(doc, luceneQuery, explainer))
                {
                    // The flag is true only while no id has been read, so the selector can return
                    // a different field set for the first matched document. If the id field's
                    // value comes back null, the flag stays true for the next matched document
                    // too.
                    final Document document = luceneAccessor.getMultiReader().getDocument(doc, fieldSelector.getFieldNames(id == null ));
                    if(id == null)
                    {
                        id = document.getValue(fieldNaming.getIdFieldName());
                    }
                    final DocumentValues values = extractor.extract(document);
                    final Set<String> matchedFields = explainer.getMatchedFields(luceneQuery, doc);
                    // Matched sources are worked out against the issue sources of the original
                    // query, not the Lucene form.
                    final Set<Long> matchedIssueSources = explainer.getMatchedIssueSources(luceneQuery, query.getIssueSources(), doc);

                    // Lists are created lazily, so an index type with no matching document gets no
                    // entry at all.
                    if(!groupedValueResults.containsKey(sourceType))
                    {
                        groupedValueResults.put(sourceType,new IssueIndexQueryResultList());
                    }

                    groupedValueResults.get(sourceType).add(new IssueIndexQueryResult(values, matchedFields, matchedIssueSources));
                }
            }
        }

        // For example, with {A: {3, 7}, B: {9}} where document 7 fails to match, the map holds A
        // with one result for 3 and B with one for 9. The id comes from whichever matched document
        // the map's iteration reaches first.
        return new IssueCombinedQueryResult(id, groupedValueResults);

    }
}
