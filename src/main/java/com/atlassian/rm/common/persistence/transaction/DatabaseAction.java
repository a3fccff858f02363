/*
 * Registry.run accepts this for steps that run only for their effect on the connection.
 */
package com.atlassian.rm.common.persistence.transaction;

import com.atlassian.rm.common.persistence.ConnectionAdapter;

/**
 * Work on the transaction's connection that gives no result.
 */
@FunctionalInterface
public interface DatabaseAction
{
    void execute(ConnectionAdapter connection) throws Exception;
}
