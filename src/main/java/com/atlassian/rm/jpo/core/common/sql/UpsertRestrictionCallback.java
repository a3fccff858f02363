package com.atlassian.rm.jpo.core.common.sql;

import com.querydsl.core.types.Predicate;

import java.util.Optional;

public interface UpsertRestrictionCallback
{
    /**
     * Limits which existing rows are updated; an existing row outside it is left as it is.
     */
    Optional<Predicate> getUpdateRestriction();
}
