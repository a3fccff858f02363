/*
 * Three hooks an entity persistence can fill in: extra columns on an insert, extra columns on an
 * insert-or-update of a known item key, and further writes for the item on the same connection.
 */
package com.atlassian.rm.jpo.core.scenario.common.sql;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.core.rank.RangedItemKey;
import com.querydsl.core.dml.StoreClause;
import com.querydsl.sql.dml.SQLInsertClause;

/**
 * Lets an entity's persistence add its own columns to a scenario write and write related rows after it.
 */
public interface ScenarioModifyCallback
{
    void setOnAdd(SQLInsertClause clause);

    void setOnUpsertWithKey(String itemKey, StoreClause<?> clause);

    void performRelatedDatabaseOperations(ConnectionAdapter connection, RangedItemKey itemKey) throws Exception;
}
