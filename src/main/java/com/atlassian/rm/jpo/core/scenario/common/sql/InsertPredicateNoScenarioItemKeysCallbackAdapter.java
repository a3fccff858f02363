/*
 * Restricts an upsert keyed by ranged item keys: updates get no extra condition, and an insert
 * happens only when the item key is not a scenario item key.
 */
package com.atlassian.rm.jpo.core.scenario.common.sql;

import com.atlassian.rm.jpo.core.common.sql.UpsertRestrictionCallback;
import com.atlassian.rm.jpo.core.rank.RangedItemKey;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioItemKeyHandler;
import com.querydsl.core.types.Predicate;

import java.util.Optional;

/**
 * Updates every existing row of the upsert and inserts no row for a scenario item key: an item added in a scenario
 * exists only as its ADDED row.
 */
public class InsertPredicateNoScenarioItemKeysCallbackAdapter implements UpsertRestrictionCallback<RangedItemKey>
{
    @Override
    public Optional<Predicate> getUpdateRestriction()
    {
        return Optional.empty();
    }

    @Override
    public boolean isInsertAllowed(final RangedItemKey keyIdentifier)
    {
        // A scenario item key that matched no row is left out instead of inserted.
        return !ScenarioItemKeyHandler.isScenarioItemKey(keyIdentifier.getItemKey());
    }
}
