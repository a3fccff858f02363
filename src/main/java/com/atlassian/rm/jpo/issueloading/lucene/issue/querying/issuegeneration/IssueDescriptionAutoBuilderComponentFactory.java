/*
 * Creates a description step, told whether the scope of completed sprints is preserved.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.issuegeneration;

public interface IssueDescriptionAutoBuilderComponentFactory
{
    IssueDescriptionAutoBuilderComponent create(boolean isScopeCompletedSprintsPreserved);
}
