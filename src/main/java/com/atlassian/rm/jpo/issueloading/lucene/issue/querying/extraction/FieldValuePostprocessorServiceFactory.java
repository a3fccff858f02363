/*
 * Gathers every postprocessor factory in the application context and builds from them one
 * postprocessor service per issue query.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction;

import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.FieldValuePostprocessorServiceFactory")
public class FieldValuePostprocessorServiceFactory
{
    /**
     * Every FieldValuePostprocessorFactory bean Spring finds, such as the fix version and theme
     * factories.
     */
    private final List<FieldValuePostprocessorFactory> factories;

    @Autowired
    FieldValuePostprocessorServiceFactory(final List<FieldValuePostprocessorFactory> factories)
    {
        this.factories = factories;
    }

    public FieldValuePostprocessorService create(final IssueQuery issueQuery)
    {
        // A new service on each call, bound to the given query.
        return FieldValuePostprocessorService.create(factories, issueQuery);
    }
}
