/*
 * Spring component that builds a fresh QIssueSource on each call, using the caller's alias, so two
 * uses in one query can carry different aliases. The checked NoSuchMethodException from the table
 * model is rethrown as an unchecked IllegalStateException.
 */
package com.atlassian.rm.jpo.core.issuesource.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.issuesource.schema.QIssueSourceFactory")
public class QIssueSourceFactory
{
    private final ActiveObjectsMediatorFactory mediatorFactory;

    @Autowired
    public QIssueSourceFactory(final ActiveObjectsMediatorFactory mediatorFactory)
    {
        this.mediatorFactory = mediatorFactory;
    }

    public QIssueSource table(final String alias)
    {
        try
        {
            return new QIssueSource(mediatorFactory, alias);
        }
        catch (final NoSuchMethodException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
