/*
 * Records, for one document number, the issue key, the index type, whether it fully matched, a
 * match flag per name, and the field data read.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.analysis;

import com.atlassian.rm.jpo.issueloading.FieldData;
import com.atlassian.rm.jpo.issueloading.IssueAnalysisResult;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;

import java.util.List;
import java.util.Map;

record DocumentQueryAnalysisResult(int getDocument, String getIssueKey, boolean isFullMatch, IssueIndexType getIndexType,
                                   Map<String, Boolean> getMatches, List<FieldData> getIndexData) implements IssueAnalysisResult
{
}
