/*
 * Base class for persistence classes built on a table factory and a transaction handler.
 * Subclasses implement get(id) and can use exists and applyPagination as shared queries over the
 * factory's table. Both helpers fetch the table through getTable on every call.
 */
package com.atlassian.rm.teams.core.base.sql;

import com.atlassian.rm.common.persistence.PersistenceFunction;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.common.persistence.transaction.TransactionHandler;
import com.atlassian.rm.teams.core.base.schema.QEntityFactory;
import com.querydsl.core.Tuple;
import com.querydsl.sql.SQLQuery;

import java.util.Optional;

public abstract class AbstractQueryDslPersistence<TSchema, TQ extends QEntity<TSchema>, TEntity>
{
    protected final TransactionHandler transactionHandler;

    private final QEntityFactory<TQ> tables;

    protected AbstractQueryDslPersistence(final TransactionHandler transactionHandler, final QEntityFactory<TQ> tables)
    {
        this.transactionHandler = transactionHandler;
        this.tables = tables;
    }

    public TQ getTable()
    {
        return tables.table();
    }

    public abstract Optional<TEntity> get(long id) throws Exception;

    protected boolean exists(final long id) throws Exception
    {
        final TQ table = getTable();
        // selectOne with fetchFirst reads at most one row, so a non-null result means that a row
        // with this id exists.
        return transactionHandler.reuseExistingDatabaseTransaction((PersistenceFunction<Boolean>) connection ->
                connection.query().selectOne().from(table).where(table.id().eq(id)).fetchFirst() != null);
    }

    /**
     * One page of the query's rows in id order; pages count from 0.
     */
    protected SQLQuery<Tuple> applyPagination(final SQLQuery<Tuple> query, final int page, final int size, final TQ table)
    {
        // The long cast keeps page * size from overflowing int. Example: page 3 with size 50 gives
        // offset 150 and limit 50, so rows 151 to 200 are returned.
        return query.orderBy(table.id().asc()).offset((long) page * size).limit(size);
    }
}
