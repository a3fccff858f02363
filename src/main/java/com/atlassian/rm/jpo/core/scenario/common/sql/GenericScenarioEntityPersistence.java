/*
 * Lets an entity type be persisted by passing two functions instead of subclassing: a writer fills
 * the insert or update clause from a description, and a reader builds the entity from a row. It
 * registers no dependents and no foreign keys. On top of the inherited roles it exposes add,
 * update and batch delete through the modify persistence. The static set and get make the base
 * class's changed-flag helpers reachable from those functions.
 */
package com.atlassian.rm.jpo.core.scenario.common.sql;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioItemDeleteRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.ScenarioAddRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.querydsl.core.Tuple;
import com.querydsl.core.dml.StoreClause;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanPath;

import java.util.List;
import java.util.function.BiFunction;

/**
 * The scenario persistence of an entity type whose columns are written and read by the functions given: a table
 * without other tables referring to it.
 */
public class GenericScenarioEntityPersistence<E extends ScenarioEntity, D, Q extends QScenarioEntity<?>> extends BaseScenarioEntityPersistence<E, D, Q>
{
    private final ColumnWriter<D, Q> writer;
    private final BiFunction<Q, Tuple, E> reader;

    public GenericScenarioEntityPersistence(final ScenarioModifyPersistenceFactory factory, final Class<E> entityType, final Q table,
                                            final ColumnWriter<D, Q> writer, final BiFunction<Q, Tuple, E> reader)
    {
        // Writer and reader are stored only after the base constructor returns, so the factory
        // call made there would find them null if it wrote or read rows.
        super(factory, entityType, table, List.of(), List.of());
        this.writer = writer;
        this.reader = reader;
    }

    public static <T> void set(final StoreClause<?> clause, final ScenarioField<T> field, final Path<T> column, final BooleanPath changedColumn)
    {
        setField(clause, field, column, changedColumn);
    }

    public static <T> ScenarioField<T> get(final Tuple row, final Path<T> column, final BooleanPath changedColumn)
    {
        return getField(row, column, changedColumn);
    }

    @Override
    public void setColumnValues(final StoreClause<?> clause, final D description, final Q table)
    {
        writer.write(clause, description, table);
    }

    @Override
    protected E toEntity(final ConnectionAdapter connection, final Tuple row)
    {
        // The connection is not passed on, so the reader works from the row alone, with the
        // table's paths to look values up.
        return reader.apply(getTable(), row);
    }

    public ScenarioOperationResult add(final ConnectionAdapter connection, final ScenarioAddRequest<D> request, final ScenarioModifyCallback callback)
            throws Exception
    {
        return modifyPersistence.add(connection, request, callback);
    }

    public ScenarioOperationResult update(final ConnectionAdapter connection, final BatchScenarioUpdateRequest<D> request) throws Exception
    {
        return modifyPersistence.update(connection, request);
    }

    /**
     * Overloads the inherited single-key delete with a batch request.
     */
    public ScenarioOperationResult delete(final ConnectionAdapter connection, final BatchScenarioItemDeleteRequest request) throws Exception
    {
        return modifyPersistence.delete(connection, request);
    }

    public interface ColumnWriter<D, Q>
    {
        void write(StoreClause<?> clause, D description, Q table);
    }
}
