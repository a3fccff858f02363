/*
 * Spring component that builds a new QPlan table path under whatever alias the caller gives, using
 * one shared mediator factory for every path.
 */
package com.atlassian.rm.jpo.core.plan.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.plan.schema.QPlanFactory")
public class QPlanFactory
{
    private final ActiveObjectsMediatorFactory mediatorFactory;

    @Autowired
    public QPlanFactory(final ActiveObjectsMediatorFactory mediatorFactory)
    {
        this.mediatorFactory = mediatorFactory;
    }

    public QPlan table(final String alias)
    {
        try
        {
            return new QPlan(mediatorFactory, alias);
        }
        catch (final NoSuchMethodException e)
        {
            // The QPlan constructor declares NoSuchMethodException, so it is rethrown unchecked
            // and callers need not declare it.
            throw new IllegalStateException(e);
        }
    }
}
