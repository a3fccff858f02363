/*
 * Exposes both a query for each issue source and one combined query over all sources.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issuesource;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;

import java.util.Map;

public interface IssueSourceTranslationResult
{
    /**
     * Matches the issues of any of the issue sources.
     */
    Query getFullQuery();

    /**
     * The query for the issues of each issue source.
     */
    Map<IssueSourceDescription, Query> getIssueSourceQueryMap();
}
