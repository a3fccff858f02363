/*
 * Pairs a subquery with the names of the fields it touches.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation;

import com.atlassian.rm.common.bridges.lucene.Query;

import java.util.Set;

record SubQueryAnalysisResult(Set<String> getAffectedFieldNames, Query getQuery)
{
}
