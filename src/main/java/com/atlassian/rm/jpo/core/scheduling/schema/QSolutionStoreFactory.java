/*
 * Makes a new QSolutionStore aliased solutionStore on every table() call and rethrows
 * NoSuchMethodException as an unchecked IllegalStateException, so readers and persistence callers
 * need no checked exception handling for the table.
 */
package com.atlassian.rm.jpo.core.scheduling.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.scheduling.schema.QSolutionStoreFactory")
public class QSolutionStoreFactory
{
    private final ActiveObjectsMediatorFactory mediatorFactory;

    @Autowired
    public QSolutionStoreFactory(final ActiveObjectsMediatorFactory mediatorFactory)
    {
        this.mediatorFactory = mediatorFactory;
    }

    public QSolutionStore table()
    {
        try
        {
            return new QSolutionStore(mediatorFactory, "solutionStore");
        }
        catch (final NoSuchMethodException e)
        {
            // Keeps the original exception as the cause.
            throw new IllegalStateException(e);
        }
    }
}
