/*
 * Lets Registry run database work that returns a result, either directly through perform or as a
 * plain action through execute.
 */
package com.atlassian.rm.common.persistence.transaction;

import com.atlassian.rm.common.persistence.ConnectionAdapter;

/**
 * Work on the transaction's connection that gives a result. It is a DatabaseAction too, so that a lambda that fits
 * both is taken as this one.
 */
@FunctionalInterface
public interface DatabaseTransactional<T> extends DatabaseAction
{
    T perform(ConnectionAdapter connection) throws Exception;

    @Override
    default void execute(final ConnectionAdapter connection) throws Exception
    {
        // The result is dropped, so running this as an action does the same work.
        perform(connection);
    }
}
