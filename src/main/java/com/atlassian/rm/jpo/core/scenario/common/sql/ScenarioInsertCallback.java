/*
 * Hook for adding extra columns to the insert of one item's row.
 */
package com.atlassian.rm.jpo.core.scenario.common.sql;

import com.querydsl.sql.dml.SQLInsertClause;

public interface ScenarioInsertCallback
{
    void setOnAdd(SQLInsertClause clause, String itemKey);
}
