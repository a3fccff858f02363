/*
 * Spring component that builds batch upsert clauses; it holds no state, so one instance serves
 * every caller.
 */
package com.atlassian.rm.jpo.core.common.sql;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.querydsl.core.types.dsl.SimpleExpression;
import com.querydsl.sql.RelationalPath;

import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.common.sql.BatchUpserter")
public class BatchUpserter
{
    /**
     * An upsert of the rows whose key column holds the given keys; each key is reported by its identifier.
     */
    public <K, KI> BatchUpsertClause<K, KI> upsert(final ConnectionAdapter connection, final RelationalPath<?> table,
                                                  final SimpleExpression<K> keyColumn, final Map<K, KI> keyIdentifiers,
                                                  final Set<K> keys, final UpsertRestrictionCallback<KI> restrictionCallback)
    {
        // Nothing runs yet: the caller must set the value callback and call execute.
        // keyIdentifiers should map every key, since the restriction check and the result both
        // look keys up in it.
        return new BatchUpsertClause<>(connection, table, keyColumn, keyIdentifiers, keys, restrictionCallback);
    }
}
