/*
 * Holds a set of issue type ids as strings. The set is stored and returned as given, without a
 * copy.
 */
package com.atlassian.rm.jpo.core.issuetypes;

import java.util.Set;

public class DefaultIssueTypeIdsRequest
{
    private final Set<String> issueTypeIds;

    public DefaultIssueTypeIdsRequest(final Set<String> issueTypeIds)
    {
        this.issueTypeIds = issueTypeIds;
    }

    public Set<String> getIssueTypeIds()
    {
        return issueTypeIds;
    }
}
