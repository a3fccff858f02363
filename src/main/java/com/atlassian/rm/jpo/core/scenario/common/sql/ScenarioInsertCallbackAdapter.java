/*
 * No-op insert hook, for callers that need a ScenarioInsertCallback but add no columns.
 */
package com.atlassian.rm.jpo.core.scenario.common.sql;

import com.querydsl.sql.dml.SQLInsertClause;

public class ScenarioInsertCallbackAdapter implements ScenarioInsertCallback
{
    @Override
    public void setOnAdd(final SQLInsertClause clause, final String itemKey)
    {
    }
}
