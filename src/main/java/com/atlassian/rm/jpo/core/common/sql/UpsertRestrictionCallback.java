/*
 * Lets a caller limit a batch upsert: which existing rows may be updated and which missing ones
 * may be inserted.
 */
package com.atlassian.rm.jpo.core.common.sql;

import com.querydsl.core.types.Predicate;

import java.util.Optional;

public interface UpsertRestrictionCallback<KI>
{
    /**
     * Limits which existing rows are updated; an existing row outside it is left as it is.
     */
    Optional<Predicate> getUpdateRestriction();

    /**
     * Whether a row may be inserted for the key of this identifier when it has none.
     */
    boolean isInsertAllowed(KI keyIdentifier);
}
