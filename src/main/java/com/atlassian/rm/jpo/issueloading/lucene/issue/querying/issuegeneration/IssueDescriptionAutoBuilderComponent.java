/*
 * Declares one step in filling an issue description builder from a map of indexed field values; a
 * caller may run several steps against the same builder.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.issuegeneration;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.core.issue.data.DefaultIssueDescriptionBuilder;

import java.util.Map;

public interface IssueDescriptionAutoBuilderComponent
{
    /**
     * @param complete whether the values hold all the issue's fields, so that a field they lack has no value; else
     *                 a field they lack stays undefined
     */
    void build(Map<String, Object> values, boolean complete, DefaultIssueDescriptionBuilder builder) throws DataValidationException;
}
