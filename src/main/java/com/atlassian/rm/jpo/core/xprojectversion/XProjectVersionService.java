/*
 * Reads and creates the cross-project versions of plans. One QXProjectVersion path is built at
 * construction and shared by all calls. Each method runs its statement through
 * DatabaseProvider.run on the connection that call supplies. getByPlanIds maps the matching rows
 * into XProjectVersion values, and create inserts a row and returns its generated key.
 */
package com.atlassian.rm.jpo.core.xprojectversion;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.core.xprojectversion.data.XProjectVersion;
import com.atlassian.rm.jpo.core.xprojectversion.schema.QXProjectVersion;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.xprojectversion.XProjectVersionService")
public class XProjectVersionService
{
    private final DatabaseProvider databaseProvider;
    private final QXProjectVersion table;

    @Autowired
    public XProjectVersionService(final DatabaseProvider databaseProvider, final ActiveObjectsMediatorFactory mediatorFactory)
            throws NoSuchMethodException
    {
        this.databaseProvider = databaseProvider;
        this.table = new QXProjectVersion(mediatorFactory);
    }

    public List<XProjectVersion> getByPlanIds(final Set<Long> planIds) throws Exception
    {
        // Rows come back ordered by id ascending, so repeated calls list the versions in the same
        // order. A null name column becomes an empty title.
        return databaseProvider.run(connection -> connection.query().select(table.all()).from(table).where(table.plan().in(planIds))
                .orderBy(table.id().asc()).fetch().stream()
                .map(row -> new XProjectVersion(row.get(table.id()), row.get(table.plan()), Optional.ofNullable(row.get(table.name())))).toList());
    }

    public long create(final long planId, final String name) throws Exception
    {
        // executeWithKey runs the insert and reads the generated id as a long, which becomes the
        // new version's id.
        return databaseProvider.run(connection -> databaseProvider.executeWithKey(connection,
                connection.query().insert(table).set(table.plan(), planId).set(table.name(), name), long.class));
    }
}
