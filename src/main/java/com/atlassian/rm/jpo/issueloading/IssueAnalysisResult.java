/*
 * Describes how one index document matches a loading query: the overall result, the index type,
 * and a match map for each part.
 */
package com.atlassian.rm.jpo.issueloading;

import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;

import java.util.Map;

/**
 * How one index document of an issue fares against the parts of a loading query.
 */
public interface IssueAnalysisResult
{
    boolean isFullMatch();

    IssueIndexType getIndexType();

    /**
     * Each part of the query, named by its kind and text, and whether the document matches it.
     */
    Map<String, Boolean> getMatches();
}
