package com.atlassian.rm.jpo.core.scenario.common.sql;

import com.atlassian.rm.jpo.core.common.sql.UpsertRestrictionCallback;
import com.querydsl.core.types.Predicate;

import java.util.Optional;

/**
 * Updates every existing row of the upsert.
 */
public class InsertPredicateNoScenarioItemKeysCallbackAdapter implements UpsertRestrictionCallback
{
    @Override
    public Optional<Predicate> getUpdateRestriction()
    {
        return Optional.empty();
    }
}
