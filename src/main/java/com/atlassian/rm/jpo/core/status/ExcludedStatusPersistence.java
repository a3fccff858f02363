/*
 * Keeps, per plan, the set of status ids the plan leaves out, as rows that pair a status id with a
 * plan id. Writing replaces the whole set on a connection the caller passes in. Reading opens its
 * own connection through the database provider and returns the ids as a set. Both sides build a
 * table path from the factory under the same alias.
 */
package com.atlassian.rm.jpo.core.status;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.core.status.schema.QExcludedStatus;
import com.atlassian.rm.jpo.core.status.schema.QExcludedStatusFactory;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.status.ExcludedStatusPersistence")
public class ExcludedStatusPersistence
{
    private static final String ALIAS = "excludedStatus";

    private final DatabaseProvider databaseProvider;
    private final QExcludedStatusFactory tables;

    @Autowired
    public ExcludedStatusPersistence(final DatabaseProvider databaseProvider, final QExcludedStatusFactory tables)
    {
        this.databaseProvider = databaseProvider;
        this.tables = tables;
    }

    /**
     * Replaces the statuses the plan leaves out.
     */
    public void setExcludedStatuses(final Set<Long> excludedStatuses, final long planId, final ConnectionAdapter connection)
    {
        final QExcludedStatus table = tables.table(ALIAS);
        // Every row of the plan is deleted first, so an empty set clears the exclusions and ids
        // written before are not doubled; the delete and inserts run on the caller's connection,
        // together with whatever else the caller does on it.
        connection.query().delete(table).where(table.plan().eq(planId)).execute();
        for (final Long id : excludedStatuses)
        {
            connection.query().insert(table).set(table.status(), id).set(table.plan(), planId).execute();
        }
    }

    public Set<Long> getExcludedStatusesForPlan(final long planId) throws Exception
    {
        return databaseProvider.run(connection -> {
            final QExcludedStatus table = tables.table(ALIAS);
            // The HashSet drops any repeated status id; a plan with no rows gives an empty set.
            return new HashSet<>(connection.query().select(table.status()).from(table).where(table.plan().eq(planId)).fetch());
        });
    }
}
