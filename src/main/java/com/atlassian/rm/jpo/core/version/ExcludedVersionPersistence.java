/*
 * Writes rows that mark versions as left out of a plan, one row per version id and plan id. It
 * only inserts, on a connection the caller supplies; nothing here reads or removes rows.
 */
package com.atlassian.rm.jpo.core.version;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.core.version.schema.QExcludedVersion;
import com.atlassian.rm.jpo.core.version.schema.QExcludedVersionFactory;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.version.ExcludedVersionPersistence")
public class ExcludedVersionPersistence
{
    private static final String ALIAS = "excludedVersion";

    private final QExcludedVersionFactory tables;

    @Autowired
    public ExcludedVersionPersistence(final QExcludedVersionFactory tables)
    {
        this.tables = tables;
    }

    /**
     * Adds the versions to those the plan leaves out.
     */
    public void addExcludedVersions(final Set<Long> excludedVersions, final long planId, final ConnectionAdapter connection)
    {
        final QExcludedVersion table = tables.table(ALIAS);
        // Rows already stored are left as they are, so this adds to the plan's current exclusions;
        // an empty set writes nothing.
        for (final Long id : excludedVersions)
        {
            connection.query().insert(table).set(table.version(), id).set(table.plan(), planId).execute();
        }
    }
}
