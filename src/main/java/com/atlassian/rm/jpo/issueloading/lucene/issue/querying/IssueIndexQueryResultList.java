/*
 * An ordered list of one index type's results for an issue.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import java.util.ArrayList;

public class IssueIndexQueryResultList extends ArrayList<IssueIndexQueryResult>
{
}
