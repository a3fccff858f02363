/*
 * Keeps one Registry per thread in a ThreadLocal. The outermost inDatabaseTransaction call gets a
 * connection from DatabaseProvider, builds a Registry on it and publishes it. Nested calls on the
 * same thread receive that same Registry, and the finally block clears it once the outer work
 * ends. The reuseExistingDatabaseTransaction overloads never touch the Registry and hand their
 * function straight to DatabaseProvider.run.
 */
package com.atlassian.rm.common.persistence.transaction;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.common.persistence.PersistenceFunction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Runs work in a database transaction. A call made while this thread is inside a transaction joins it, so only the
 * outermost call commits; when the work throws, the connection rolls back and the registered steps are undone.
 */
@Component("com.atlassian.rm.common.persistence.transaction.TransactionHandler")
public class TransactionHandler
{
    private final DatabaseProvider databaseProvider;
    /**
     * Holds one value per thread, so work on other threads never sees this thread's Registry and
     * opens its own.
     */
    private final ThreadLocal<Registry> current = new ThreadLocal<>();

    @Autowired
    public TransactionHandler(final DatabaseProvider databaseProvider)
    {
        this.databaseProvider = databaseProvider;
    }

    public <T> T inDatabaseTransaction(final TransactionFunction<T> function) throws Exception
    {
        final Registry open = current.get();
        if (open != null)
        {
            // A nested call opens no connection and does no rollback of its own; a throw
            // propagates to the outer call, whose catch handles it.
            return function.apply(open);
        }
        return databaseProvider.run(connection -> {
            final Registry registry = new Registry(connection);
            current.set(registry);
            try
            {
                return function.apply(registry);
            }
            catch (final Throwable t)
            {
                registry.rollback(t);
                throw t;
            }
            finally
            {
                // Cleared on failure too, so a pooled thread cannot carry a stale Registry into
                // its next, unrelated call.
                current.remove();
            }
        });
    }

    public <T> T reuseExistingDatabaseTransaction(final PersistenceFunction<T> function) throws Exception
    {
        return databaseProvider.run(function);
    }

    public <T> T reuseExistingDatabaseTransaction(final DatabaseTransactional<T> transactional) throws Exception
    {
        return databaseProvider.run(transactional::perform);
    }
}
