/*
 * Empty implementation of all three modify hooks, so a callback overrides only what it needs;
 * ScenarioIssuePersistence's value callback overrides just the related writes.
 */
package com.atlassian.rm.jpo.core.scenario.common.sql;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.core.rank.RangedItemKey;
import com.querydsl.core.dml.StoreClause;
import com.querydsl.sql.dml.SQLInsertClause;

public class ScenarioModifyCallbackAdapter implements ScenarioModifyCallback
{
    @Override
    public void setOnAdd(final SQLInsertClause clause)
    {
    }

    @Override
    public void setOnUpsertWithKey(final String itemKey, final StoreClause<?> clause)
    {
    }

    /**
     * Doing nothing here leaves every related table untouched.
     */
    @Override
    public void performRelatedDatabaseOperations(final ConnectionAdapter connection, final RangedItemKey itemKey) throws Exception
    {
    }
}
