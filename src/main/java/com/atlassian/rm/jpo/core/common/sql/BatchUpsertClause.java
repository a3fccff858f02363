/*
 * Writes a batch of rows keyed by one column. One query finds which keys already have rows;
 * existing rows are updated under an optional restriction, and missing ones are inserted when the
 * restriction callback allows. The value callback must be given through set() before execute(). A
 * per-key related operation runs after each write that took effect, and the result lists the
 * identifiers of those keys in the order they were written.
 */
package com.atlassian.rm.jpo.core.common.sql;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.querydsl.core.types.dsl.SimpleExpression;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.dml.SQLInsertClause;
import com.querydsl.sql.dml.SQLUpdateClause;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Updates the row of each key that has one and inserts a row for each other key that the restriction allows.
 */
public class BatchUpsertClause<K, KI>
{
    /**
     * Follow-up work for one written key; if it throws, the batch stops and the writes already
     * executed are not undone here.
     */
    @FunctionalInterface
    public interface RelatedOperation<KI>
    {
        void perform(KI keyIdentifier) throws Exception;
    }

    private final ConnectionAdapter connection;
    private final RelationalPath<?> table;
    private final SimpleExpression<K> keyColumn;
    private final Map<K, KI> keyIdentifiers;
    private final Set<K> keys;
    private final UpsertRestrictionCallback<KI> restrictionCallback;
    /**
     * Not final and null until set() is called; execute() uses it for every candidate key.
     */
    private UpsertValueCallback<K> valueCallback;

    BatchUpsertClause(final ConnectionAdapter connection, final RelationalPath<?> table, final SimpleExpression<K> keyColumn,
                      final Map<K, KI> keyIdentifiers, final Set<K> keys, final UpsertRestrictionCallback<KI> restrictionCallback)
    {
        this.connection = connection;
        this.table = table;
        this.keyColumn = keyColumn;
        this.keyIdentifiers = keyIdentifiers;
        this.keys = keys;
        this.restrictionCallback = restrictionCallback;
    }

    public void set(final UpsertValueCallback<K> valueCallback)
    {
        this.valueCallback = valueCallback;
    }

    public BatchUpsertResult<K, KI> execute() throws Exception
    {
        return execute(keyIdentifier -> { });
    }

    /**
     * Runs the related operation of each key right after the key's row is written.
     */
    public BatchUpsertResult<K, KI> execute(final RelatedOperation<KI> relatedOperation) throws Exception
    {
        // One query covers all keys; a key with no row here becomes an insert candidate. Example:
        // keys {1,2,3} with rows for 1 and 3 give existing {1,3}.
        final Set<K> existing = new HashSet<>(connection.query().select(keyColumn).from(table).where(keyColumn.in(keys)).fetch());
        // Existing keys always stay; a new key stays only if the restriction allows inserting it,
        // judged by its identifier from the map.
        final List<K> candidates = keys.stream()
                .filter(key -> existing.contains(key) || restrictionCallback.isInsertAllowed(keyIdentifiers.get(key))).toList();
        final List<K> upserted = new ArrayList<>();
        for (final K key : candidates)
        {
            if (existing.contains(key))
            {
                final SQLUpdateClause update = connection.query().update(table).where(keyColumn.eq(key));
                // Added on top of the key match, so it can only narrow the rows updated.
                restrictionCallback.getUpdateRestriction().ifPresent(restriction -> update.where(restriction));
                valueCallback.set(key, update);
                valueCallback.setOnUpdate(update);
                // Zero rows means the restriction excluded this row, so the key is skipped: no
                // related operation runs and it is not reported.
                if (update.execute() == 0)
                {
                    continue;
                }
            }
            else
            {
                // No key column is set here; the value callback must write it.
                final SQLInsertClause insert = connection.query().insert(table);
                valueCallback.set(key, insert);
                valueCallback.setOnInsert(insert, key);
                insert.execute();
            }
            // Runs only after a write that touched a row, with the key's identifier.
            relatedOperation.perform(keyIdentifiers.get(key));
            upserted.add(key);
        }
        // Identifiers are looked up from the map in candidate order; a key with no entry in the
        // map yields null.
        return new BatchUpsertResult<>(upserted.stream().map(keyIdentifiers::get).collect(Collectors.toList()));
    }
}
