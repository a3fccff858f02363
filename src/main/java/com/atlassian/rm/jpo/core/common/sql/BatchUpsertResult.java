/*
 * Holds the identifiers of the keys a batch upsert actually wrote, in the order written.
 */
package com.atlassian.rm.jpo.core.common.sql;

import java.util.List;

public class BatchUpsertResult<K, KI>
{
    private final List<KI> keyIdentifiers;

    BatchUpsertResult(final List<KI> keyIdentifiers)
    {
        this.keyIdentifiers = keyIdentifiers;
    }

    public List<KI> getKeyIdentifiers()
    {
        return keyIdentifiers;
    }
}
