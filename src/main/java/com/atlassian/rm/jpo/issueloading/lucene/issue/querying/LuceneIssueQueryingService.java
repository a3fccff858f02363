package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.env.EnvironmentServiceException;
import com.atlassian.rm.jpo.basics.issue.FilterTranslationException;
import com.atlassian.rm.jpo.basics.issue.IssueAnnotation;
import com.atlassian.rm.jpo.core.issue.data.IssueResult;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.env.jql.IssueSourceTranslationException;
import com.atlassian.rm.jpo.issueloading.IssueAnalysisResult;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndex;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Provides high level access to the lucene engines to search and access issues.
 */
public interface LuceneIssueQueryingService
{

    /**
     * This is the most universal service call and returns the requested data as flat list of IssueResults.
     *
     * @param query           defines the querying
     * @param dataConfig      which data shall be provided within the items requested
     * @param filter          the filter object to be used for filtering the result set
     * @param indices         a list of all the indices which should be considered to query  the issues from
     * @param annotations     annotations that has been used to collect data (e.g. if you have parsed a jql before)
     * @return the specified issues
     * @throws java.io.IOException
     * @throws IssueSourceTranslationException if there was a problem translating the issue sources
     */
    IssueResult getIssuesFlat(final IssueQuery query,
                                     final LuceneIssueQueryDataConfiguration dataConfig,
                                     final IssueQueryFilter filter,
                                     final Iterable<IssueIndex> indices,
                                     final Optional<Map<String, List<IssueAnnotation>>> annotations)
            throws IOException, IssueSourceTranslationException, EnvironmentServiceException, FilterTranslationException, DataValidationException;

    /**
     * Counts the issues that comply with the queries. Considers the provided indices
     *
     * @param query       the query which defines which issues should be filtered
     * @param dataConfig  must be provided to get paging, permission processing and other specialised searching
     *                    features
     * @param filter      the filter to be used for filtering issues
     * @param indices     a list of indices that should be used to query the issues from
     * @return the number of issues fitting to the query
     * @throws java.io.IOException
     * @throws IssueSourceTranslationException if there was a problem translating the issue sources
     */
    long countIssues(final IssueQuery query,
                     final LuceneIssueQueryDataConfiguration dataConfig,
                     final IssueQueryFilter filter,
                     final List<IssueIndex> indices)
            throws IOException, IssueSourceTranslationException, FilterTranslationException, EnvironmentServiceException;

    /**
     * Service to return the distinct fieldValues of the given query and the given fieldname which are available in
     * the index and return the count of issues
     *
     * @param fieldName         to determine the field that should be returned
     * @return  A Set of analysis results in case of no matching issues an empty set will be returned
     * @throws IOException
     * @throws IssueSourceTranslationException
     * @throws FilterTranslationException
     */
    Set<IssueAnalysisResult> analyse(final IssueQuery query,
                                     final LuceneIssueQueryDataConfiguration dataConfig,
                                     final IssueQueryFilter filter,
                                     final Iterable<IssueIndex> indices,
                                     final String fieldName)
            throws IssueSourceTranslationException, IOException, FilterTranslationException;

    /**
     * Returns the ids of issues excluded from the plan with the given id.
     */
    Set<Long> getExcludedIssueIds(long planId) throws IOException;
}
