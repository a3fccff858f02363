/*
 * Creates a postprocessor of field values bound to one issue query.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction;

import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;

public interface FieldValuePostprocessorFactory
{
    FieldValuePostprocessor<?> create(IssueQuery issueQuery);
}
