/*
 * Spring bean that builds QExcludedVersion paths under an alias chosen by the caller, so each
 * query can name the table by its own alias.
 */
package com.atlassian.rm.jpo.core.version.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.version.schema.QExcludedVersionFactory")
public class QExcludedVersionFactory
{
    private final ActiveObjectsMediatorFactory mediatorFactory;

    @Autowired
    public QExcludedVersionFactory(final ActiveObjectsMediatorFactory mediatorFactory)
    {
        this.mediatorFactory = mediatorFactory;
    }

    public QExcludedVersion table(final String alias)
    {
        try
        {
            return new QExcludedVersion(mediatorFactory, alias);
        }
        catch (final NoSuchMethodException e)
        {
            // The checked NoSuchMethodException from the constructor is rethrown as
            // IllegalStateException with its cause kept, so callers need no checked handling.
            throw new IllegalStateException(e);
        }
    }
}
