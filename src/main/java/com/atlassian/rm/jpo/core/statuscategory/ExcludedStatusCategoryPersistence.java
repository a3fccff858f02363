/*
 * Keeps, per plan, the set of status category ids the plan leaves out, as rows that pair a
 * category id with a plan id. Writing replaces the plan's whole set on a connection the caller
 * supplies, while reading opens a connection through the database provider. Both sides take a
 * table path from the factory under one alias.
 */
package com.atlassian.rm.jpo.core.statuscategory;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.core.statuscategory.schema.QExcludedStatusCategory;
import com.atlassian.rm.jpo.core.statuscategory.schema.QExcludedStatusCategoryFactory;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.statuscategory.ExcludedStatusCategoryPersistence")
public class ExcludedStatusCategoryPersistence
{
    private static final String ALIAS = "excludedStatusCategory";

    private final DatabaseProvider databaseProvider;
    private final QExcludedStatusCategoryFactory tables;

    @Autowired
    public ExcludedStatusCategoryPersistence(final DatabaseProvider databaseProvider, final QExcludedStatusCategoryFactory tables)
    {
        this.databaseProvider = databaseProvider;
        this.tables = tables;
    }

    /**
     * Replaces the status categories the plan leaves out.
     */
    public void setExcludedStatusCategories(final Set<Long> excludedStatusCategories, final long planId, final ConnectionAdapter connection)
    {
        final QExcludedStatusCategory table = tables.table(ALIAS);
        // Deleting all of the plan's rows before inserting means an empty set removes every
        // exclusion and an id present before is not stored twice; the work runs on the caller's
        // connection, together with the caller's other writes on it.
        connection.query().delete(table).where(table.plan().eq(planId)).execute();
        for (final Long id : excludedStatusCategories)
        {
            connection.query().insert(table).set(table.statusCategory(), id).set(table.plan(), planId).execute();
        }
    }

    public Set<Long> getExcludedStatusCategoriesForPlan(final long planId) throws Exception
    {
        return databaseProvider.run(connection -> {
            final QExcludedStatusCategory table = tables.table(ALIAS);
            // Repeated category ids collapse in the HashSet; with no rows for the plan the result
            // is an empty set.
            return new HashSet<>(connection.query().select(table.statusCategory()).from(table).where(table.plan().eq(planId)).fetch());
        });
    }
}
