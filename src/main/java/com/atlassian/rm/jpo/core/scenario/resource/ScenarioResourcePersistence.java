/*
 * Stores a scenario's changes of team members on top of BaseScenarioEntityPersistence. Each
 * member's availabilities live in a separate table keyed by the member's row id. Add and update
 * hand an AvailabilityCallback to the modify persistence, which calls it per written item to
 * replace that row's availability rows. Reading goes the other way: toEntity loads availabilities
 * only when the row's availabilitiesChanged flag is true. Delete, delete-by-team lookups and
 * revert use the inherited machinery.
 */
package com.atlassian.rm.jpo.core.scenario.resource;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.rank.RangedItemKey;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioItemDeleteRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultScenarioAddRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.common.sql.BaseScenarioEntityPersistence;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioModifyCallbackAdapter;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioModifyPersistenceFactory;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.atlassian.rm.jpo.core.scenario.resource.availability.data.ScenarioResourceAvailability;
import com.atlassian.rm.jpo.core.scenario.resource.data.DefaultScenarioResource;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResource;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResourceDescription;
import com.atlassian.rm.jpo.core.scenario.resource.schema.QScenarioResource;
import com.atlassian.rm.jpo.core.scenario.resource.schema.QScenarioResourceAvailability;
import com.atlassian.rm.jpo.core.scenario.resource.schema.QScenarioResourceFactory;
import com.querydsl.core.Tuple;
import com.querydsl.core.dml.StoreClause;
import com.querydsl.sql.dml.SQLInsertClause;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The scenario's changes of team members; a member's availabilities are rows of their own, which belong to the
 * member's row.
 */
@Component("com.atlassian.rm.jpo.core.scenario.resource.ScenarioResourcePersistence")
public class ScenarioResourcePersistence extends BaseScenarioEntityPersistence<ScenarioResource, ScenarioResourceDescription, QScenarioResource>
{
    /**
     * Kept so that readAvailabilities and the callback can query the availability table directly.
     */
    private final QScenarioResourceAvailability availabilityTable;

    @Autowired
    public ScenarioResourcePersistence(final ScenarioModifyPersistenceFactory factory, final QScenarioResourceFactory tables)
    {
        // The base class also receives a delete persistence created for the availability table
        // with an empty list, plus an empty second list.
        super(factory, ScenarioResource.class, tables.table(),
                List.of(factory.createDeletePersistence(tables.availabilityTable(), List.of())), List.of());
        this.availabilityTable = tables.availabilityTable();
    }

    @Override
    public void setColumnValues(final StoreClause<?> clause, final ScenarioResourceDescription description, final QScenarioResource table)
    {
        // Each scenario field writes its value and its changed flag together through setField.
        setField(clause, description.getWeeklyHours(), table.weeklyHours(), table.weeklyHoursChanged());
        setField(clause, description.getJoinDate(), table.joinDate(), table.joinDateChanged());
        setField(clause, description.getLeaveDate(), table.leaveDate(), table.leaveDateChanged());
        // Only the flag is set here; the callback writes the availability rows afterwards, because
        // they need the member row's id. An unchanged field sets nothing, so on update an earlier
        // true flag stays true.
        if (description.getAvailabilities().isChanged())
        {
            clause.set(table.availabilitiesChanged(), true);
        }
    }

    /**
     * Inserts one member row for the scenario and stamps the team and person item keys on it. The
     * callback then writes availabilities if the description changed them.
     */
    public ScenarioOperationResult add(final ConnectionAdapter connection, final Scenario scenario, final String teamItemKey,
                                       final String personItemKey, final ScenarioResourceDescription description) throws Exception
    {
        return modifyPersistence.add(connection, new DefaultScenarioAddRequest<>(scenario, description), new AvailabilityCallback(description)
        {
            @Override
            public void setOnAdd(final SQLInsertClause clause)
            {
                // Only this add path overrides setOnAdd. The update path uses a plain
                // AvailabilityCallback, so update never writes these two keys.
                clause.set(getTable().teamItemKey(), teamItemKey).set(getTable().personItemKey(), personItemKey);
            }
        });
    }

    public ScenarioOperationResult update(final ConnectionAdapter connection, final BatchScenarioUpdateRequest<ScenarioResourceDescription> request)
            throws Exception
    {
        // The callback is built from the one batch description, so every item in the batch gets
        // the same availability list.
        return modifyPersistence.update(connection, request, new AvailabilityCallback(request.getDescription()));
    }

    public ScenarioOperationResult delete(final ConnectionAdapter connection, final BatchScenarioItemDeleteRequest request) throws Exception
    {
        // No callback is passed, so nothing touches the availability table from this method
        // itself.
        return modifyPersistence.delete(connection, request);
    }

    /**
     * Finds the members the scenario added to the given team: it selects the item keys of ADDED
     * rows with that team key, then loads them as entities through getScenarioEntities. Rows of
     * other scenario types, and members that exist outside the scenario, are not returned.
     */
    public List<ScenarioResource> getAddedToTeam(final ConnectionAdapter connection, final long scenarioId, final String teamItemKey)
            throws Exception
    {
        final QScenarioResource table = getTable();
        return getScenarioEntities(connection, scenarioId, connection.query().select(table.itemKey()).from(table)
                .where(table.scenario().eq(scenarioId), table.teamItemKey().eq(teamItemKey), table.scenarioType().eq(ScenarioType.ADDED.name()))
                .fetch());
    }

    @Override
    protected ScenarioResource toEntity(final ConnectionAdapter connection, final Tuple row)
    {
        final QScenarioResource table = getTable();
        // When the flag is true, the availability rows are read by this row's id; otherwise the
        // field is unchanged and no query runs. Boolean.TRUE.equals makes a null flag count as
        // false.
        final ScenarioField<List<ScenarioResourceAvailability>> availabilities = Boolean.TRUE.equals(row.get(table.availabilitiesChanged()))
                ? ScenarioField.createChanged(readAvailabilities(connection, row.get(table.id()))) : ScenarioField.createUnchanged();
        // Null person and team keys become empty Optionals. valueOf throws on a scenario type name
        // it does not know.
        return new DefaultScenarioResource(row.get(table.itemKey()), Optional.ofNullable(row.get(table.personItemKey())),
                Optional.ofNullable(row.get(table.teamItemKey())), ScenarioType.valueOf(row.get(table.scenarioType())),
                getField(row, table.weeklyHours(), table.weeklyHoursChanged()), getField(row, table.joinDate(), table.joinDateChanged()),
                getField(row, table.leaveDate(), table.leaveDateChanged()), availabilities);
    }

    /**
     * Reads the availability rows of one member row in ascending id order; a row with no title
     * yields an empty Optional. weeklyHours, start and end are unboxed into primitives, so a null
     * in any of them throws NullPointerException.
     */
    private List<ScenarioResourceAvailability> readAvailabilities(final ConnectionAdapter connection, final long masterId)
    {
        return connection.query().select(availabilityTable.title(), availabilityTable.weeklyHours(), availabilityTable.startDate(),
                        availabilityTable.endDate())
                .from(availabilityTable).where(availabilityTable.master().eq(masterId)).orderBy(availabilityTable.id().asc()).fetch()
                .stream()
                .map(tuple -> new ScenarioResourceAvailability(Optional.ofNullable(tuple.get(availabilityTable.title())),
                        tuple.get(availabilityTable.weeklyHours()), tuple.get(availabilityTable.startDate()),
                        tuple.get(availabilityTable.endDate())))
                .collect(Collectors.toList());
    }

    /**
     * Replaces the availabilities of the written rows when the description changes them.
     */
    private class AvailabilityCallback extends ScenarioModifyCallbackAdapter
    {
        /**
         * The description the callback writes; it is shared by every item the callback runs for.
         */
        private final ScenarioResourceDescription description;

        AvailabilityCallback(final ScenarioResourceDescription description)
        {
            this.description = description;
        }

        /**
         * Runs once per written item, with the scenario id carried as the key's range. It replaces
         * that row's availabilities wholesale instead of merging them.
         */
        @Override
        public void performRelatedDatabaseOperations(final ConnectionAdapter connection, final RangedItemKey itemKey)
        {
            // Unchanged availabilities leave the existing rows alone and skip every query below.
            if (description.getAvailabilities().isUnchanged())
            {
                return;
            }
            final QScenarioResource table = getTable();
            // Finds the member row id from the scenario and item key. orElseThrow throws
            // NoSuchElementException when the key carries no range.
            final Long masterId = connection.query().select(table.id()).from(table)
                    .where(table.scenario().eq(itemKey.range().orElseThrow()), table.itemKey().eq(itemKey.getItemKey())).fetchOne();
            // Removing all old rows first means the inserts below leave exactly the new list.
            connection.query().delete(availabilityTable).where(availabilityTable.master().eq(masterId)).execute();
            // A changed field without a value becomes an empty list, so every availability row is
            // removed. For example, a changed list of two entries leaves exactly two rows.
            for (final ScenarioResourceAvailability availability : description.getAvailabilities().getValue().orElse(List.of()))
            {
                // An empty title is stored as null, which readAvailabilities turns back into an
                // empty Optional.
                connection.query().insert(availabilityTable).set(availabilityTable.master(), masterId)
                        .set(availabilityTable.title(), availability.getTitle().orElse(null))
                        .set(availabilityTable.weeklyHours(), availability.getWeeklyHours())
                        .set(availabilityTable.startDate(), availability.getStart())
                        .set(availabilityTable.endDate(), availability.getEnd()).execute();
            }
        }
    }
}
