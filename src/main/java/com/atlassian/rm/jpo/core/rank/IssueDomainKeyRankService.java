/*
 * Reads rank strings from the scenario-issue-rank table, keyed by RangedItemKey. Both public
 * lookups build a predicate and hand it to one private query method. That method makes one
 * databaseProvider.run call and keys each row by its scenario and item key.
 */
package com.atlassian.rm.jpo.core.rank;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.core.rank.schema.QScenarioIssueRank;
import com.google.common.collect.ImmutableMap;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.Predicate;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The ranks issues have within scenarios.
 */
@Component("com.atlassian.rm.jpo.core.rank.IssueDomainKeyRankService")
public class IssueDomainKeyRankService
{
    private final DatabaseProvider databaseProvider;
    private final QScenarioIssueRank table;

    @Autowired
    public IssueDomainKeyRankService(final DatabaseProvider databaseProvider, final QScenarioIssueRank table)
    {
        this.databaseProvider = databaseProvider;
        this.table = table;
    }

    public ImmutableMap<RangedItemKey, String> getRankValues(final long scenarioId) throws Exception
    {
        // Every rank stored for that one scenario.
        return getRankValues(table.scenario.eq(scenarioId));
    }

    /**
     * The ranks of the ones of these keys that have one.
     */
    public ImmutableMap<RangedItemKey, String> getRankValues(final List<RangedItemKey> keys) throws Exception
    {
        final ImmutableMap.Builder<RangedItemKey, String> ranks = ImmutableMap.builder();
        for (final RangedItemKey key : keys)
        {
            // One query per key. A key with no range is looked up under scenario -1: a key with an
            // empty range and item key "ABC" matches only rows with scenario -1 and item key
            // "ABC". Each result is keyed by the row's own scenario.
            ranks.putAll(getRankValues(table.scenario.eq(key.range().orElse(-1L)).and(table.itemKey.eq(key.getItemKey()))));
        }
        // If the same key appears twice in the list, its entry is added twice. buildKeepingLast
        // keeps one entry where build() would throw IllegalArgumentException.
        return ranks.buildKeepingLast();
    }

    private ImmutableMap<RangedItemKey, String> getRankValues(final Predicate restriction) throws Exception
    {
        final ImmutableMap.Builder<RangedItemKey, String> ranks = ImmutableMap.builder();
        // Each call makes its own databaseProvider.run call, so the list overload makes one such
        // call per key.
        for (final Tuple row : databaseProvider.run(connection -> connection.query().select(table.scenario, table.itemKey, table.lexoRank)
                .from(table).where(restriction).fetch()))
        {
            // Results are keyed with the scenario column, so every key returned has a range.
            ranks.put(RangedItemKey.ranged(row.get(table.scenario), row.get(table.itemKey)), row.get(table.lexoRank));
        }
        // If the table holds two rows with the same scenario and item key, the row fetched last
        // wins instead of the builder failing.
        return ranks.buildKeepingLast();
    }
}
