/*
 * Work that runs against a transaction's Registry and may throw any exception.
 */
package com.atlassian.rm.common.persistence.transaction;

@FunctionalInterface
public interface TransactionFunction<T>
{
    T apply(Registry registry) throws Exception;
}
