/*
 * Forms a tree of deleters, one per table. delete first removes the owned rows of each dependent
 * table, recursing depth first, and then removes the row itself. The one-argument form does all of
 * this inside one DatabaseProvider.run, so a failure rolls back the whole cascade.
 */
package com.atlassian.rm.common.persistence;

import java.util.List;

/**
 * Deletes rows of one table together with the rows of the dependent tables that belong to them, level by level.
 * The table of each dependent is a CascadingQEntity that names its column holding this table's id.
 */
public class DeletePersistence
{
    private final DatabaseProvider databaseProvider;
    private final QEntity<?> table;
    private final List<DeletePersistence> dependents;

    public DeletePersistence(final DatabaseProvider databaseProvider, final QEntity<?> table, final List<DeletePersistence> dependents)
    {
        this.databaseProvider = databaseProvider;
        this.table = table;
        this.dependents = dependents;
    }

    public boolean delete(final long id) throws Exception
    {
        return databaseProvider.run(connection -> delete(id, connection));
    }

    /**
     * True if the row itself was there to delete.
     */
    public boolean delete(final long id, final ConnectionAdapter connection) throws Exception
    {
        for (final DeletePersistence dependent : dependents)
        {
            // The cast throws ClassCastException if a dependent's table is not a CascadingQEntity.
            final CascadingQEntity<?> owned = (CascadingQEntity<?>) dependent.table;
            // The foreign-key column is looked up by this table's runtime class, and all owned ids
            // are fetched before any of them is deleted.
            for (final Long ownedId : connection.query().select(owned.id()).from(owned).where(owned.getFkFor(table.getClass()).eq(id)).fetch())
            {
                dependent.delete(ownedId, connection);
            }
        }
        // Owned rows go first, so none is left pointing at a removed row, and an id that is not
        // there returns false.
        return connection.query().delete(table).where(table.id().eq(id)).execute() > 0;
    }
}
