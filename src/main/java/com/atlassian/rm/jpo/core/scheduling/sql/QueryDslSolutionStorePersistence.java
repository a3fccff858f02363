/*
 * Deletes stored solutions through QSolutionStoreFactory's table, on the connection the caller
 * hands in rather than in its own run.
 */
package com.atlassian.rm.jpo.core.scheduling.sql;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.core.scheduling.schema.QSolutionStore;
import com.atlassian.rm.jpo.core.scheduling.schema.QSolutionStoreFactory;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.scheduling.sql.QueryDslSolutionStorePersistence")
public class QueryDslSolutionStorePersistence implements SolutionStorePersistence
{
    private final QSolutionStoreFactory solutions;

    @Autowired
    public QueryDslSolutionStorePersistence(final QSolutionStoreFactory solutions)
    {
        this.solutions = solutions;
    }

    @Override
    public void clear(final long planId, final Optional<Long> scenarioId, final ConnectionAdapter connection)
    {
        final QSolutionStore table = solutions.table();
        // An empty scenarioId becomes a null predicate, which Querydsl skips, so every row of the
        // plan is deleted, scenario rows too. For plan 3 with rows for no scenario, scenario 7 and
        // scenario 8, clear(3, empty) deletes all three and clear(3, 7) deletes one.
        connection.query().delete(table)
                .where(scenarioId.map(table.scenario()::eq).orElse(null), table.plan().eq(planId))
                .execute();
    }
}
