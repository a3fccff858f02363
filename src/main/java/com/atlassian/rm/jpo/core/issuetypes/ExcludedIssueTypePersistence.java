/*
 * Reads and writes the issue types a plan excludes. setExcludedIssueTypes runs its delete and
 * inserts on the connection the caller passes in, while getExcludedIssueTypesForPlan opens its own
 * through DatabaseProvider.run. Each method builds its own table model under the same alias.
 */
package com.atlassian.rm.jpo.core.issuetypes;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.core.issuetypes.schema.QExcludedIssueType;
import com.atlassian.rm.jpo.core.issuetypes.schema.QExcludedIssueTypeFactory;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.issuetypes.ExcludedIssueTypePersistence")
public class ExcludedIssueTypePersistence
{
    private static final String ALIAS = "excludedIssueType";

    private final DatabaseProvider databaseProvider;
    private final QExcludedIssueTypeFactory tables;

    @Autowired
    public ExcludedIssueTypePersistence(final DatabaseProvider databaseProvider, final QExcludedIssueTypeFactory tables)
    {
        this.databaseProvider = databaseProvider;
        this.tables = tables;
    }

    /**
     * Replaces the issue types the plan leaves out.
     */
    public void setExcludedIssueTypes(final Set<Long> excludedIssueTypes, final long planId, final ConnectionAdapter connection)
    {
        final QExcludedIssueType table = tables.table(ALIAS);
        // Deleting first makes the call a replacement rather than an addition. An empty set leaves
        // the plan with no excluded types.
        connection.query().delete(table).where(table.plan().eq(planId)).execute();
        for (final Long id : excludedIssueTypes)
        {
            // Each id is written as a separate insert statement. An id repeated in the input
            // cannot occur, because the input is a Set.
            connection.query().insert(table).set(table.issueType(), id).set(table.plan(), planId).execute();
        }
    }

    public Set<Long> getExcludedIssueTypesForPlan(final long planId) throws Exception
    {
        return databaseProvider.run(connection -> {
            final QExcludedIssueType table = tables.table(ALIAS);
            // Copying into a HashSet drops duplicate rows and any row order.
            return new HashSet<>(connection.query().select(table.issueType()).from(table).where(table.plan().eq(planId)).fetch());
        });
    }
}
