/*
 * Checks one document against the query's permission queries according to the index it came from,
 * returning whether the whole group must stop and whether the scenario permission check passed.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation.IssueLuceneExplainer;

/**
 * A host's document the user may not see leaves its whole issue out; an issue the scenario added passes when its
 * project is one the user may see.
 */
class IssueLuceneQueristPermissionHandler
{
    private final IssueLuceneQuery luceneQuery;
    private final IssueLuceneExplainer explainer;

    IssueLuceneQueristPermissionHandler(final IssueLuceneQuery luceneQuery, final IssueLuceneExplainer explainer)
    {
        this.luceneQuery = luceneQuery;
        this.explainer = explainer;
    }

    IssueLuceneQueristPermissionResult checkPermissions(final int doc, final IssueIndexType sourceType)
    {
        if (sourceType == IssueIndexType.CORE)
        {
            // Without a permission query every document is permitted; otherwise the explainer's
            // answer for this document decides.
            final boolean permitted = luceneQuery.getPermissionQuery().map(query -> explainer.matches(query, doc)).orElse(true);
            // A permitted CORE document sets no early exit and passes the check; one not permitted
            // sets early exit and fails it.
            return new IssueLuceneQueristPermissionResult(!permitted, permitted);
        }
        if (sourceType == IssueIndexType.SCENARIO)
        {
            return new IssueLuceneQueristPermissionResult(false,
                    luceneQuery.getScenarioOnlyPermissionQuery().map(query -> explainer.matches(query, doc)).orElse(true));
        }
        // Any other index type fails the check but does not stop the group.
        return new IssueLuceneQueristPermissionResult(false, false);
    }

    record IssueLuceneQueristPermissionResult(boolean getEarlyExit, boolean getPassedScenarioPermissionCheck)
    {
    }
}
