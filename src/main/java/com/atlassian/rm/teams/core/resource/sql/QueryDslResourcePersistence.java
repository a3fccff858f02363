/*
 * Stores and reads team resources (a team id, a person id, join and leave dates and weekly hours)
 * with QueryDSL. Availability rows are handled by ResourceAvailabilityPersistence, and turning
 * result rows into objects is handled by ResourceTupleExtractor. Most public methods run inside
 * transactionHandler.reuseExistingDatabaseTransaction, while the overloads that take a
 * ConnectionAdapter run on the caller's connection. Full reads either left-join the availability
 * table in one query, or, for paging, fetch resources first and then their availabilities in a
 * second query keyed by resource id. Deleting a single resource is handed to
 * ResourceDeletePersistence.
 */
package com.atlassian.rm.teams.core.resource.sql;

import com.atlassian.rm.common.basics.persistence.PersistenceException;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.common.persistence.PersistenceFunction;
import com.atlassian.rm.common.persistence.transaction.DatabaseTransactional;
import com.atlassian.rm.common.persistence.transaction.TransactionHandler;
import com.atlassian.rm.teams.api.common.TeamManagementEntityNotAvailableException;
import com.atlassian.rm.teams.api.resource.FullResourceDescription;
import com.atlassian.rm.teams.api.resource.GeneralResourceDescription;
import com.atlassian.rm.teams.api.resource.Resource;
import com.atlassian.rm.teams.api.resource.UpdateResourceRequest;
import com.atlassian.rm.teams.api.resource.availability.ResourceAvailability;
import com.atlassian.rm.teams.core.base.sql.AbstractQueryDslPersistence;
import com.atlassian.rm.teams.core.common.schema.tables.ResourceSchema;
import com.atlassian.rm.teams.core.resource.ResourcePersistence;
import com.atlassian.rm.teams.core.resource.availability.ResourceAvailabilityPersistence;
import com.atlassian.rm.teams.core.resource.availability.schema.QResourceAvailability;
import com.atlassian.rm.teams.core.resource.availability.schema.QResourceAvailabilityFactory;
import com.atlassian.rm.teams.core.resource.availability.schema.QResourceAvailabilityForSelect;
import com.atlassian.rm.teams.core.resource.schema.QResource;
import com.atlassian.rm.teams.core.resource.schema.QResourceFactory;
import com.atlassian.rm.teams.core.resource.schema.QResourceForSelect;
import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;
import com.querydsl.core.Tuple;
import com.querydsl.sql.SQLQuery;
import com.querydsl.sql.dml.SQLDeleteClause;
import com.querydsl.sql.dml.SQLInsertClause;
import com.querydsl.sql.dml.SQLUpdateClause;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The base class receives the transaction handler and the resource table factory, and provides the
 * transactionHandler field plus the exists and applyPagination helpers used below.
 */
@Component("com.atlassian.rm.teams.core.resource.sql.QueryDslResourcePersistence")
final class QueryDslResourcePersistence
        extends AbstractQueryDslPersistence<ResourceSchema, QResource, Resource<FullResourceDescription>>
        implements ResourcePersistence {

    /**
     * Used only by insert, to run the insert and read back the generated key.
     */
    private DatabaseProvider databaseProvider;

    /**
     * Table factories: table() gives the path used in FROM, WHERE and DML clauses, and
     * tableForSelect() gives the column set handed to the tuple extractor.
     */
    private final QResourceFactory resources;
    private final QResourceAvailabilityFactory availabilities;
    /**
     * Owns the availability rows tied to a resource id; insert, update, addAvailability and
     * deleteAvailability all go through it.
     */
    private final ResourceAvailabilityPersistence resourceAvailabilityPersistence;
    /**
     * Turns fetched tuples into Resource objects; it must be given the same select-table instances
     * whose columns were queried.
     */
    private final ResourceTupleExtractor resourceTupleExtractor;

    /**
     * Single-resource deletes are handed to this collaborator, so any cleanup of dependent rows is
     * its responsibility.
     */
    private final ResourceDeletePersistence deletePersistence;


    @Autowired
    public QueryDslResourcePersistence(
            DatabaseProvider databaseProvider,
            TransactionHandler transactionHandler,
            QResourceFactory resources,
            QResourceAvailabilityFactory availabilities,
            ResourceAvailabilityPersistence resourceAvailabilityPersistence,
            ResourceTupleExtractor resourceTupleExtractor,
            ResourceDeletePersistence deletePersistence) {
        super(transactionHandler, resources);
        this.databaseProvider = databaseProvider;
        this.resources = resources;
        this.availabilities = availabilities;
        this.resourceAvailabilityPersistence = resourceAvailabilityPersistence;
        this.resourceTupleExtractor = resourceTupleExtractor;
        this.deletePersistence = deletePersistence;
    }

    @Override
    public Set<Long> getResourceIdsForTeam(final long id) throws Exception {
        // The LinkedHashSet keeps the order the database returned the ids in and drops repeats; a
        // team with no resources yields an empty set.
        return transactionHandler.reuseExistingDatabaseTransaction((PersistenceFunction<Set<Long>>) connection -> {
            QResource resource = resources.table();
            List<Long> resourceIds = connection.query().select(resource.id())
                    .from(resource)
                    .where(resource.teamId().eq(id))
                    .fetch();
            return new LinkedHashSet<>(resourceIds);
        });
    }

    @Override
    public Set<Long> getResourcesIdsForTeams(final Set<Long> ids) throws Exception {
        // Ids from all the given teams are merged into one set, with no record of which team each
        // came from.
        return transactionHandler.reuseExistingDatabaseTransaction((PersistenceFunction<Set<Long>>) connection -> {
            QResource resource = resources.table();
            List<Long> resourceIds = connection.query().select(resource.id())
                    .from(resource)
                    .where(resource.teamId().in(ids))
                    .fetch();
            return new LinkedHashSet<>(resourceIds);
        });
    }

    @Override
    public long insert(final long teamId, final long personId, final FullResourceDescription resourceDescription) throws Exception {
        // Runs the connection-taking overload inside a reused transaction, so the resource row and
        // its availabilities are written on one connection.
        return transactionHandler.reuseExistingDatabaseTransaction((PersistenceFunction<Long>) connectionAdapter -> {
            return insert(connectionAdapter, teamId, personId, resourceDescription);
        });
    }

    @Override
    public long insert(
            final ConnectionAdapter connectionAdapter, final long teamId, final long personId, final FullResourceDescription resourceDescription) throws Exception {
        try {
            // Insert is idempotent per team and person pair. For example, calling insert(5, 9,
            // desc) twice returns the first id on the second call, and the second desc's dates,
            // hours and availabilities are ignored.
            Optional<Long> resourceId = findResource(connectionAdapter, teamId, personId);
            if (resourceId.isPresent()) {
                return resourceId.get(); // if there is the same resource defined just return its id.
            }

            QResource resource = resources.table();
            SQLInsertClause insert = connectionAdapter.query()
                    .insert(resource)
                    .set(resource.teamId(), teamId)
                    .set(resource.personId(), personId)
                    .set(resource.joinDate(), resourceDescription.getJoinDate().orElse(null))
                    .set(resource.leaveDate(), resourceDescription.getLeaveDate().orElse(null))
                    .set(resource.weeklyHours(), resourceDescription.getWeeklyHours().orElse(null));
            // The generated id is needed before availabilities are stored, because they are keyed
            // by resource id.
            Long id = databaseProvider.executeWithKey(connectionAdapter, insert, Long.TYPE);
            resourceAvailabilityPersistence.store(connectionAdapter, id, resourceDescription.getAvailabilities());
            return id;
        } catch (Exception e) { // wrap all exceptions into PersistenceException
            throw new PersistenceException(e.getMessage(), e);
        }
    }

    @Override
    public void update(ConnectionAdapter connectionAdapter, UpdateResourceRequest request) throws Exception {
        QResource resource = resources.table();
        SQLUpdateClause update = connectionAdapter.query().update(resource).where(resource.id().eq(request.getResourceId()));

        boolean updated = false;
        if (request.getWeeklyHours().isPresent()) {
            update.set(resource.weeklyHours(), request.getWeeklyHours().get().orElse(null));
            updated = true;
        }
        if (request.getJoinDate().isPresent()) {
            update.set(resource.joinDate(), request.getJoinDate().get().orElse(null));
            updated = true;
        }
        if (request.getLeaveDate().isPresent()) {
            update.set(resource.leaveDate(), request.getLeaveDate().get().orElse(null));
            updated = true;
        }

        // The UPDATE runs only when at least one column was set. Zero affected rows then means no
        // resource has that id.
        if (updated && 0L == update.execute()) {
            throw new TeamManagementEntityNotAvailableException("Entity not found!");
        }

        // This check covers requests that change no columns, where no UPDATE was run to detect a
        // missing id. The availability store below is reached only when the resource exists.
        if (!exists(request.getResourceId())) {
            throw new TeamManagementEntityNotAvailableException("Entity not found!");
        }

        // Availabilities are written only when the request carries them, and they go to the same
        // connection as the column update.
        if (request.getAvailabilities().isPresent()) {
            resourceAvailabilityPersistence.store(connectionAdapter,
                    request.getResourceId(),
                    request.getAvailabilities().get());
        }
    }

    @Override
    public long addAvailability(final long resourceId, final ResourceAvailability availability) throws Exception {
        // Returns whatever id addForResource produces for the new availability.
        return transactionHandler.reuseExistingDatabaseTransaction((PersistenceFunction<Long>) connection ->
                resourceAvailabilityPersistence.addForResource(connection, resourceId, availability)
        );
    }

    @Override
    public Collection<Resource<GeneralResourceDescription>> getGeneralResources(final Collection<Long> ids) throws Exception {
        // An empty id collection returns a fresh empty list at once, without opening a transaction
        // or building an empty IN clause.
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }

        return transactionHandler.reuseExistingDatabaseTransaction((PersistenceFunction<Collection<Resource<GeneralResourceDescription>>>) connectionAdapter -> {
            QResource resource = resources.table();
            QResourceForSelect resourceForSelect = resources.tableForSelect();
            // Columns come from the select view of the table, and the same view is passed to the
            // extractor so the tuple lookups match.
            List<Tuple> tuples = connectionAdapter.query().select(resourceForSelect.getAllColumns())
                    .from(resource)
                    .where(resource.id().in(ids))
                    .fetch();
            return resourceTupleExtractor.generalResourcesFromTuples(tuples, resourceForSelect);
        });
    }

    @Override
    public Collection<Resource<GeneralResourceDescription>> getGeneralResourcesForTeam(final long id) throws Exception {
        return transactionHandler.reuseExistingDatabaseTransaction((PersistenceFunction<Collection<Resource<GeneralResourceDescription>>>) connectionAdapter -> {
            QResource resource = resources.table();
            QResourceForSelect resourceForSelect = resources.tableForSelect();
            List<Tuple> tuples = connectionAdapter.query().select(resourceForSelect.getAllColumns())
                    .from(resource)
                    .where(resource.teamId().eq(id))
                    .fetch();
            // Copying into a HashSet drops resources that compare equal, and it does not keep the
            // query order.
            return new HashSet<>(resourceTupleExtractor.generalResourcesFromTuples(tuples, resourceForSelect));
        });
    }

    @Override
    public Set<Resource<FullResourceDescription>> getFullResourcesForTeam(final long id) throws Exception {
        return transactionHandler.reuseExistingDatabaseTransaction((PersistenceFunction<Set<Resource<FullResourceDescription>>>) connectionAdapter -> {
            QResource resource = resources.table();
            QResourceForSelect resourceForSelect = resources.tableForSelect();
            QResourceAvailability availability = availabilities.table();
            QResourceAvailabilityForSelect availabilityForSelect = availabilities.tableForSelect();
            // The left join yields one tuple per resource-availability pair. A resource with no
            // availabilities still yields one tuple, with null availability columns, so it is not
            // lost. For example, a resource with three availabilities arrives as three tuples that
            // fullResourcesFromTuples turns into resources.
            List<Tuple> tuples = connectionAdapter.query().select(resourceTupleExtractor.getRelevantColumns(resourceForSelect, availabilityForSelect))
                    .from(resource)
                    .leftJoin(availability)
                    .on(availability.resourceId().eq(resource.id()))
                    .where(resource.teamId().eq(id))
                    .fetch();

            return new HashSet<>(resourceTupleExtractor.fullResourcesFromTuples(tuples, resourceForSelect, availabilityForSelect));
        });
    }

    @Override
    public Collection<Resource<FullResourceDescription>> findAll(final Set<Long> ids) throws Exception {
        // Same empty-input shortcut as getGeneralResources, so no transaction is opened for an
        // empty set.
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }

        return transactionHandler.reuseExistingDatabaseTransaction((PersistenceFunction<Collection<Resource<FullResourceDescription>>>) connectionAdapter -> {
            QResource resource = resources.table();
            QResourceForSelect resourceForSelect = resources.tableForSelect();
            QResourceAvailability availability = availabilities.table();
            QResourceAvailabilityForSelect availabilityForSelect = availabilities.tableForSelect();
            List<Tuple> tuples = connectionAdapter.query().select(resourceTupleExtractor.getRelevantColumns(resourceForSelect, availabilityForSelect))
                    .from(resource)
                    .leftJoin(availability)
                    .on(availability.resourceId().eq(resource.id()))
                    .where(resource.id().in(ids))
                    .fetch();

            // Unlike getFullResourcesForTeam, the extractor's collection is returned as is,
            // without copying into a set.
            return resourceTupleExtractor.fullResourcesFromTuples(tuples, resourceForSelect, availabilityForSelect);
        });
    }

    @Override
    public Collection<Resource<FullResourceDescription>> findAll(final int page, final int size) throws Exception {
        // Paging runs on the resource table alone, because a join would return several rows per
        // resource and the page size would then count availabilities instead of resources.
        // Availabilities are read afterwards for just the resources on this page.
        return transactionHandler.reuseExistingDatabaseTransaction((PersistenceFunction<Collection<Resource<FullResourceDescription>>>) connectionAdapter -> {
            QResource resourceTable = resources.table();
            SQLQuery<Tuple> resourceQuery = connectionAdapter.query()
                    .select(resourceTable.getAllColumns())
                    .from(resourceTable);
            // applyPagination comes from the base class; page and size are passed through
            // unchanged.
            List<Tuple> resourceTuples = applyPagination(resourceQuery, page, size, resourceTable).fetch();
            return readResourceTuplesWithAvailability(resourceTuples);
        });
    }

    /**
     * Loads the availabilities of all the given resources in one query and groups them by resource
     * id. A resource with no availabilities gets no map entry.
     */
    private Map<Long, List<ResourceAvailability>> getAvailabilityListMapByResourceId(
            final ConnectionAdapter connectionAdapter,
            final Collection<Long> resourceIds) {
        QResourceAvailability availabilityTable = availabilities.table();
        List<Tuple> availabilityTuples = connectionAdapter.query().select(availabilityTable.getAllColumns())
                .from(availabilityTable)
                .where(availabilityTable.resourceId().in(resourceIds))
                .fetch();

        // groupingBy builds one list per distinct resource id, keeping the tuples in fetch order.
        Map<Long, List<Tuple>> availabilityByResourceIdMap =
                availabilityTuples
                        .stream()
                        .collect(Collectors.groupingBy(tuple -> tuple.get(availabilityTable.resourceId()), Collectors.toList()));
        // Maps.transformValues returns a lazy view, so the conversion below runs again on each
        // lookup, and a DataValidationException surfaces when a key is read, not when the map is
        // built.
        return Maps.transformValues(availabilityByResourceIdMap, resourceAvailabilityTuples -> {
            Collection<ResourceAvailability> availabilities = Collections2.transform(
                    resourceAvailabilityTuples,
                    tuple -> {
                        try {
                            // The checked DataValidationException is rethrown unchecked, because
                            // the Guava function cannot throw checked exceptions.
                            return resourceTupleExtractor.getAvailability(availabilityTable, tuple).get();
                        } catch (DataValidationException e) {
                            throw new RuntimeException("Error trying to read availavility", e);
                        }
                    });
            // Copying into an ArrayList materialises the lazy Collections2 view for this resource.
            return new ArrayList<>(availabilities);
        });
    }

    private Collection<Long> getIds(final QResource resourceTable, List<Tuple> resourcesTuple) {
        // Returns a lazy view over the tuples, used only as the IN list of the availability query.
        return Collections2.transform(resourcesTuple, tuple -> tuple.get(resourceTable.id()));
    }

    private List<Resource<FullResourceDescription>> readResourceTuplesWithAvailability(final List<Tuple> resourceTuples) throws Exception {
        // Called from inside findAll's transaction, so this reuses that transaction, and the
        // availability query sees the same data as the resource page.
        return transactionHandler.reuseExistingDatabaseTransaction((DatabaseTransactional<List<Resource<FullResourceDescription>>>) connectionAdapter -> {
            QResource resourceTable = resources.table();
            Map<Long, List<ResourceAvailability>> availabilityMap = getAvailabilityListMapByResourceId(
                    connectionAdapter,
                    getIds(resourceTable, resourceTuples));

            return resourceTuples.stream()
                    .map(resourceTuple -> {
                        Long resourceId = resourceTuple.get(resourceTable.id());
                        // Resources missing from the map get an empty availability list, so every
                        // fetched resource is still returned.
                        List<ResourceAvailability> resourceAvailabilities = availabilityMap.getOrDefault(resourceId, new ArrayList<>());
                        try {
                            return resourceTupleExtractor.getFullResourceDescriptionDefaultResource(resourceTable, resourceAvailabilities, resourceTuple);
                        } catch (DataValidationException e) {
                            // Wrapped unchecked because the stream lambda cannot throw the checked
                            // exception. Output order follows resourceTuples.
                            throw new RuntimeException("Error trying to read resources/availabilities", e);
                        }
                    })
                    .collect(Collectors.toList());

        });
    }

    @Override
    public Optional<Resource<FullResourceDescription>> get(final long id) throws Exception {
        return transactionHandler.reuseExistingDatabaseTransaction((PersistenceFunction<Optional<Resource<FullResourceDescription>>>) connectionAdapter -> {
            QResource resource = resources.table();
            QResourceForSelect resourceForSelect = resources.tableForSelect();
            QResourceAvailability availability = availabilities.table();
            QResourceAvailabilityForSelect availabilityForSelect = availabilities.tableForSelect();
            // Same left-join shape as findAll(Set), restricted to one id.
            // singleFullResourceFromTuples gets either no tuples, or one tuple per availability of
            // that resource.
            List<Tuple> tuples = connectionAdapter.query().select(resourceTupleExtractor.getRelevantColumns(resourceForSelect, availabilityForSelect))
                    .from(resource)
                    .leftJoin(availability)
                    .on(availability.resourceId().eq(resource.id()))
                    .where(resource.id().eq(id))
                    .fetch();

            return resourceTupleExtractor.singleFullResourceFromTuples(tuples, resourceForSelect, availabilityForSelect);
        });
    }

    @Override
    public boolean delete(final long id) throws Exception {
        // Passes straight through; deletePersistence decides the transaction and the return value.
        return deletePersistence.delete(id);
    }

    @Override
    public boolean delete(final long id, final ConnectionAdapter connectionAdapter) throws Exception {
        // Connection-taking variant, for callers that already hold a transaction.
        return deletePersistence.delete(id, connectionAdapter);
    }

    @Override
    public boolean deleteResourcesForTeam(final long teamId) throws Exception {
        // Returns true when at least one row was removed. Only rows in the resource table are
        // deleted by this statement.
        return transactionHandler.reuseExistingDatabaseTransaction((PersistenceFunction<Boolean>) connectionAdapter -> {
            QResource resource = resources.table();
            SQLDeleteClause clause = connectionAdapter.query().delete(resource)
                    .where(resource.teamId().eq(teamId));
            return clause.execute() > 0;
        });
    }

    @Override
    public Collection<Long> getTeamIdsForResources(Collection<Long> ids) throws Exception {
        // Empty input returns an empty list without touching the database.
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        return transactionHandler.reuseExistingDatabaseTransaction((PersistenceFunction<Collection<Long>>) connectionAdapter -> {
            QResource resource = resources.table();
            // Returns one team id per matching resource, so a team appears once for each of its
            // resources in the list. Ids that match nothing add no entry.
            return connectionAdapter.query().select(resource.teamId()).from(resource)
                    .where(resource.id().in(ids))
                    .fetch();
        });
    }

    @Override
    public boolean deleteAvailability(final long availabilityId) throws Exception {
        // The result is whatever resourceAvailabilityPersistence.delete reports for that
        // availability id.
        return transactionHandler.reuseExistingDatabaseTransaction((PersistenceFunction<Boolean>) connection ->
                resourceAvailabilityPersistence.delete(availabilityId, connection)
        );
    }

    @Override
    public QResource getTable() {
        // Exposes the resource table path to the base class helpers.
        return resources.table();
    }

    /**
     * Looks up the resource for a team and person pair. fetchOne returns null when no row matches,
     * and QueryDSL throws when more than one row matches.
     */
    private Optional<Long> findResource(final ConnectionAdapter connectionAdapter, long teamId, long personId) throws Exception {
        QResource resource = resources.table();
        Long resourceId = connectionAdapter.query().select(resource.id())
                .from(resource)
                .where(resource.teamId()
                        .eq(teamId)
                        .and(resource.personId().eq(personId)))
                .fetchOne();

        // The null from fetchOne is turned into an Optional, so insert can test for presence.
        if (resourceId != null) {
            return Optional.of(resourceId);
        }
        return Optional.empty();
    }
}
