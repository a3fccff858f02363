/*
 * Two Spring components, one for fix versions and one for themes, each build a postprocessor for
 * one issue query from the issue field naming definition. Because both implement
 * FieldValuePostprocessorFactory, they are among the factories
 * FieldValuePostprocessorServiceFactory receives and combines into one service.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.postprocessing;

import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.FieldValuePostprocessor;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.FieldValuePostprocessorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Keeps only the fix versions and themes the plan includes.
 */
final class FieldValuePostprocessorFactories
{
    /**
     * The private constructor keeps this holder of the nested factories from being instantiated
     * from outside.
     */
    private FieldValuePostprocessorFactories()
    {
    }

    @Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.postprocessing.FixVersionPostprocessorFactory")
    static class FixVersionPostprocessorFactory implements FieldValuePostprocessorFactory
    {
        private final IssueFieldNaming issueFieldNaming;

        @Autowired
        FixVersionPostprocessorFactory(final IssueFieldNaming issueFieldNaming)
        {
            this.issueFieldNaming = issueFieldNaming;
        }

        @Override
        public FieldValuePostprocessor<?> create(final IssueQuery issueQuery)
        {
            // The naming definition is fetched when the postprocessor is created, so each query
            // uses the definition current at that time.
            return new FixVersionPostprocessor(issueFieldNaming.get(), issueQuery);
        }
    }

    @Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.postprocessing.ThemePostprocessorFactory")
    static class ThemePostprocessorFactory implements FieldValuePostprocessorFactory
    {
        private final IssueFieldNaming issueFieldNaming;

        @Autowired
        ThemePostprocessorFactory(final IssueFieldNaming issueFieldNaming)
        {
            this.issueFieldNaming = issueFieldNaming;
        }

        @Override
        public FieldValuePostprocessor<?> create(final IssueQuery issueQuery)
        {
            // Like the fix version factory, this resolves the definition per query and passes the
            // query, so the postprocessor can tell which themes the plan includes.
            return new ThemePostprocessor(issueFieldNaming.get(), issueQuery);
        }
    }
}
