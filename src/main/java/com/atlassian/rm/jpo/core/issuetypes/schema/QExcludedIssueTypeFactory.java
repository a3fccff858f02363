/*
 * Spring component that builds a new QExcludedIssueType under the caller's alias on each call. The
 * checked NoSuchMethodException from the table model becomes an IllegalStateException, so callers
 * need no checked-exception handling.
 */
package com.atlassian.rm.jpo.core.issuetypes.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.issuetypes.schema.QExcludedIssueTypeFactory")
public class QExcludedIssueTypeFactory
{
    private final ActiveObjectsMediatorFactory mediatorFactory;

    @Autowired
    public QExcludedIssueTypeFactory(final ActiveObjectsMediatorFactory mediatorFactory)
    {
        this.mediatorFactory = mediatorFactory;
    }

    public QExcludedIssueType table(final String alias)
    {
        try
        {
            return new QExcludedIssueType(mediatorFactory, alias);
        }
        catch (final NoSuchMethodException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
