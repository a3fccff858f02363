/*
 * Reads and writes saved views of plans in the savedView table, using column paths that the
 * constructor builds once. Each method opens its own databaseProvider.run block. The read maps
 * whole rows into SavedView objects. The write inserts one row and returns the key the database
 * generated for it.
 */
package com.atlassian.rm.jpo.core.savedview;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.core.savedview.data.PlanSavedViewCreateRequest;
import com.atlassian.rm.jpo.core.savedview.data.SavedView;
import com.atlassian.rm.jpo.core.savedview.schema.QSavedView;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.savedview.SavedViewService")
public class SavedViewService
{
    private final DatabaseProvider databaseProvider;
    private final QSavedView table;

    @Autowired
    public SavedViewService(final DatabaseProvider databaseProvider, final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        this.databaseProvider = databaseProvider;
        // Building the paths can throw NoSuchMethodException, which passes straight out of this
        // constructor.
        this.table = new QSavedView(mediatorFactory);
    }

    public List<SavedView> getAllSavedViews() throws Exception
    {
        // Reads every saved view of every plan, ordered by id ascending so the list order is
        // stable. A null default flag becomes false through Boolean.TRUE.equals. Null creator or
        // modifier columns become empty Optionals.
        return databaseProvider.run(connection -> connection.query().select(table.all()).from(table).orderBy(table.id().asc()).fetch().stream()
                .map(row -> new SavedView(row.get(table.id()), row.get(table.subjectId()), row.get(table.name()), row.get(table.preferences()),
                        Boolean.TRUE.equals(row.get(table.defaultView())), Optional.ofNullable(row.get(table.createdBy())),
                        Optional.ofNullable(row.get(table.lastModifiedBy()))))
                .toList());
    }

    /**
     * Creates the plan's view as last changed by its maker.
     */
    public long createSavedView(final PlanSavedViewCreateRequest request) throws Exception
    {
        // The one creator value fills both user columns, and an empty creator stores null in both.
        // executeWithKey reads the generated id back as a long.
        return databaseProvider.run(connection -> databaseProvider.executeWithKey(connection, connection.query().insert(table)
                .set(table.subjectId(), request.getPlanId())
                .set(table.name(), request.getName())
                .set(table.preferences(), request.getPreferences())
                .set(table.defaultView(), request.isDefault())
                .set(table.createdBy(), request.getCreatedBy().orElse(null))
                .set(table.lastModifiedBy(), request.getCreatedBy().orElse(null)), long.class));
    }
}
