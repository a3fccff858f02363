/*
 * Spring component that builds a fresh excluded-status table path on each call, under the alias
 * given, so callers never handle the constructor's checked exception.
 */
package com.atlassian.rm.jpo.core.status.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.status.schema.QExcludedStatusFactory")
public class QExcludedStatusFactory
{
    private final ActiveObjectsMediatorFactory mediatorFactory;

    @Autowired
    public QExcludedStatusFactory(final ActiveObjectsMediatorFactory mediatorFactory)
    {
        this.mediatorFactory = mediatorFactory;
    }

    public QExcludedStatus table(final String alias)
    {
        try
        {
            return new QExcludedStatus(mediatorFactory, alias);
        }
        catch (final NoSuchMethodException e)
        {
            // The checked failure leaves as an unchecked IllegalStateException with the original
            // as its cause.
            throw new IllegalStateException(e);
        }
    }
}
