/*
 * Builds a per-document diagnosis of why an issue's index documents do or do not match the
 * loader's query. It opens an accessor over the given indices and builds the query and its
 * explainer from the context, configuration and filter. It then finds every document belonging to
 * the issue and checks each one against each sub-query and against the full, permission, base and
 * filter queries. The accessor is shared by all these steps and is closed in a finally block once
 * analysis ends, whether it succeeds or fails.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.analysis;

import com.atlassian.rm.common.bridges.lucene.Document;
import com.atlassian.rm.common.bridges.lucene.Field;
import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.basics.issue.FilterTranslationException;
import com.atlassian.rm.jpo.env.jql.IssueSourceTranslationException;
import com.atlassian.rm.jpo.issueloading.FieldData;
import com.atlassian.rm.jpo.issueloading.IssueAnalysisResult;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndex;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.LuceneAccessor;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneQuery;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneQueryFactory;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.LuceneAccessorFactory;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context.QueristContext;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation.IssueLuceneExplainer;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation.IssueLuceneExplainerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.analysis.IssueLuceneQueryResultAnalyser")
public class IssueLuceneQueryResultAnalyser
{
    private final EnvironmentIndexService indexService;

    private final LuceneAccessorFactory luceneAccessorFactory;

    private final IssueLuceneQueryFactory queryFactory;

    private final IssueLuceneExplainerFactory explainerFactory;

    @Autowired
    IssueLuceneQueryResultAnalyser(EnvironmentIndexService indexService,
                                   LuceneAccessorFactory luceneAccessorFactory,
                                   IssueLuceneQueryFactory queryFactory,
                                   IssueLuceneExplainerFactory explainerFactory)
    {
        this.indexService = indexService;
        this.luceneAccessorFactory = luceneAccessorFactory;
        this.queryFactory = queryFactory;
        this.explainerFactory = explainerFactory;
    }

    /**
     * Analyze documents in the index that match the given issue key. Specifies why
     * documents match or don't match in the case of query or filter logic.
     * @param context Context for the loader.
     * @param dataConfiguration Configuration determining what data is included in the index and how
     *                          it is filtered.
     * @param filter Specific filter to be used to run the query on the index.
     * @param indices Indices affected by this call.
     * @param issueKey Issue the index is queried for.
     * @return Results of the analyses - one result for each document in the index that matches the
     *         issue id.
     * @throws IOException If the search fails.
     */
    public Set<IssueAnalysisResult> analyse(QueristContext context,
                                            LuceneIssueQueryDataConfiguration dataConfiguration,
                                            IssueQueryFilter filter,
                                            List<IssueIndex> indices, String issueKey)
        throws IOException, IssueSourceTranslationException, FilterTranslationException
    {
        // The accessor is opened before the try block, so the finally block releases it even when
        // query or explainer creation throws a translation exception.
        LuceneAccessor luceneAccessor = luceneAccessorFactory.open(indices);
        try
        {
            IssueLuceneQuery luceneQuery = queryFactory.create(context, dataConfiguration, filter);
            IssueLuceneExplainer explainer = explainerFactory.create(context, luceneQuery,
                luceneAccessor.getSearcher());
            // Documents are found by issue_id rather than by key, so related documents that share
            // the issue's id can be analysed alongside the one that holds the key.
            final List<Integer> documentsForIssue = getDocumentsForIssue(issueKey, luceneAccessor);
            Set<IssueAnalysisResult> docResults = new HashSet<>();
            for (int doc : documentsForIssue)
            {
                // The index type comes from whichever sub-reader of the multi-reader holds this
                // document, looked up in the accessor's reader-to-type map.
                IssueIndexType sourceType = luceneAccessor.getFullReaderStack().get(
                    luceneAccessor.getMultiReader().extractSubReaderForDoc(doc));

                Map<Query, Boolean> matches = explainer.getSubQueryMatchMap(doc);
                // A TreeMap keeps the labels sorted, so the prefixes group as [BASE], [FLTR],
                // [FULL], the [PART] entries, then [PERM]. Sub-queries whose toString text is
                // identical share one key, and the later one overwrites the earlier.
                Map<String, Boolean> transformedMatches = new TreeMap<>();
                for (Map.Entry<Query, Boolean> entry : matches.entrySet())
                {
                    transformedMatches.put("[PART] " + entry.getKey().toString(), entry.getValue());
                }

                boolean fullMatch = luceneAccessor.getSearcher().isMatch(luceneQuery.getFullQuery(), doc);
                transformedMatches.put("[FULL] " + luceneQuery.getFullQuery().toString(), fullMatch);
                // This stays false when the query has no permission part, and that also withholds
                // field data from CORE documents below.
                boolean permissionQueryMatch = false;
                if (luceneQuery.getPermissionQuery().isPresent())
                {
                    permissionQueryMatch =
                        luceneAccessor.getSearcher().isMatch(luceneQuery.getPermissionQuery().get(), doc);
                    transformedMatches.put("[PERM] " + luceneQuery.getPermissionQuery().get().toString(),
                        permissionQueryMatch);
                }
                transformedMatches.put("[BASE] " + luceneQuery.getBaseQuery().toString(),
                    luceneAccessor.getSearcher().isMatch(luceneQuery.getBaseQuery(), doc));
                transformedMatches.put("[FLTR] " + luceneQuery.getFilterQuery().getLuceneQuery().toString(),
                    luceneAccessor.getSearcher().isMatch(luceneQuery.getFilterQuery().getLuceneQuery(), doc));
                List<FieldData> indexData = new ArrayList<>();
                // Stored field values are exposed for any non-CORE document. A CORE document's
                // values are exposed only when it passes the permission query.
                if (sourceType != IssueIndexType.CORE || permissionQueryMatch)
                {
                    Document document =
                        luceneAccessor.getSearcher().getIndexReader().getDocument(doc);
                    for (Field f : document.getFields())
                    {
                        indexData.add(new FieldData(f.getName(), f.getStringValue()));
                    }
                }
                docResults.add(new DocumentQueryAnalysisResult(doc, issueKey, fullMatch, sourceType,
                    transformedMatches, indexData));
            }
            return docResults;
        }
        finally
        {
            luceneAccessor.close();
        }
    }

    /**
     * Builds a term query through the environment's query factory, so field and value are used as
     * given.
     */
    private Query termQuery(String fieldName, String value)
    {
        return indexService.getQueryFactory().createTermQuery(fieldName, value);
    }

    /**
     * Resolves the issue in two searches, each capped at 500 hits. For example, key "ABC-1"
     * matches document 7, whose issue_id is "10001". The second search then returns every document
     * in the opened indices whose issue_id is "10001".
     */
    private List<Integer> getDocumentsForIssue(String issueKey,
                                               LuceneAccessor luceneAccessor) throws IOException
    {
        List<Integer> documentsForIssueKey =
            luceneAccessor.getSearcher().search(termQuery("key", issueKey), 500);
        String issueIdOrKey = getIssueIdOrKey(issueKey, luceneAccessor, documentsForIssueKey);
        return luceneAccessor.getSearcher().search(termQuery("issue_id", issueIdOrKey), 500);
    }

    /**
     * Only the first hit of the key search is read. When nothing matches the key, the key itself
     * is used as the issue_id search value.
     */
    private String getIssueIdOrKey(String issueKey, LuceneAccessor luceneAccessor,
                                   List<Integer> documentsForIssueKey) throws IOException
    {
        if (documentsForIssueKey.size() > 0)
        {
            int jiraDocId = documentsForIssueKey.get(0);
            return luceneAccessor.getSearcher().getIndexReader().getDocument(jiraDocId)
                .getValue("issue_id");
        }

        return issueKey;
    }
}
