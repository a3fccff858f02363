/*
 * Ties one transaction's connection to a stack of steps that run outside the database. Java picks
 * the run overload from the lambda's shape, and rollback unwinds the stack while collecting
 * failures.
 */
package com.atlassian.rm.common.persistence.transaction;

import com.atlassian.rm.common.persistence.ConnectionAdapter;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The steps of one transaction. Database steps run on its connection; other steps are remembered so that they can
 * be undone, last first, when the transaction fails.
 */
public class Registry
{
    private final ConnectionAdapter connection;
    /**
     * This deque is used as a stack: push adds to the front and pop takes from the front, so undo
     * runs in the reverse order of running.
     */
    private final Deque<GenericTransactional<?>> undoable = new ArrayDeque<>();

    Registry(final ConnectionAdapter connection)
    {
        this.connection = connection;
    }

    public <T> T run(final DatabaseTransactional<T> transactional) throws Exception
    {
        // Database steps are not recorded here, so rollback(cause) never touches them.
        return transactional.perform(connection);
    }

    /**
     * Returns null, so that a lambda whose body is this call still gives a value to inDatabaseTransaction.
     */
    public Void run(final DatabaseAction action) throws Exception
    {
        action.execute(connection);
        return null;
    }

    /**
     * The step is remembered before it runs, so its rollback also runs when the step itself fails.
     */
    public <T> T run(final GenericTransactional<T> transactional) throws Exception
    {
        undoable.push(transactional);
        return transactional.perform();
    }

    void rollback(final Throwable cause)
    {
        // Every remembered step is popped even when an earlier undo throws. For steps A then B
        // where B's undo fails, A is still undone and B's error is added to cause as suppressed.
        while (!undoable.isEmpty())
        {
            try
            {
                undoable.pop().rollback();
            }
            catch (final Exception e)
            {
                cause.addSuppressed(e);
            }
        }
    }
}
