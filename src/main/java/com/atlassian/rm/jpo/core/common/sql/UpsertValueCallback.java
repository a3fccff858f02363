/*
 * Called once for each key the batch upsert writes: set first, then the insert or update variant.
 */
package com.atlassian.rm.jpo.core.common.sql;

import com.querydsl.core.dml.StoreClause;
import com.querydsl.sql.dml.SQLInsertClause;
import com.querydsl.sql.dml.SQLUpdateClause;

/**
 * Sets the values of one key's row: set on either statement, then the statement's own extra values.
 */
public interface UpsertValueCallback<K>
{
    void set(K key, StoreClause<?> clause);

    /**
     * The batch upsert sets no key column on an insert, so set or this method must write it.
     */
    void setOnInsert(SQLInsertClause clause, K key);

    void setOnUpdate(SQLUpdateClause clause);
}
