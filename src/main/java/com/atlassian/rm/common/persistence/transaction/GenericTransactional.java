/*
 * Registry.run records work of this kind so that rollback can undo it in reverse order.
 */
package com.atlassian.rm.common.persistence.transaction;

/**
 * Work outside the database, with the action that undoes it if the transaction fails later.
 */
public interface GenericTransactional<T>
{
    T perform() throws Exception;

    void rollback() throws Exception;
}
