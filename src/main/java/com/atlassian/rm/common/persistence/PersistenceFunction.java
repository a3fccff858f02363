/*
 * Work that DatabaseProvider.run hands the thread's connection to, and whose result it returns.
 */
package com.atlassian.rm.common.persistence;

@FunctionalInterface
public interface PersistenceFunction<T>
{
    T apply(ConnectionAdapter connection) throws Exception;
}
