/*
 * Persists a scenario's team changes on top of the shared base persistence. setColumnValues and
 * toEntity convert between a ScenarioTeamDescription and a row of the scenario team table, with
 * one value column and one change flag per field. The add, update and delete methods hand requests
 * to the modify persistence along with the caller's connection. The constructor registers the
 * resource table's team key as a foreign key pointing at these rows.
 */
package com.atlassian.rm.jpo.core.scenario.team;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioItemDeleteRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.ScenarioAddRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.common.sql.BaseScenarioEntityPersistence;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioForeignKey;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioModifyCallbackAdapter;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioModifyPersistenceFactory;
import com.atlassian.rm.jpo.core.scenario.resource.ScenarioResourcePersistence;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResource;
import com.atlassian.rm.jpo.core.scenario.resource.schema.QScenarioResourceFactory;
import com.atlassian.rm.jpo.core.scenario.team.data.DefaultScenarioTeam;
import com.atlassian.rm.jpo.core.scenario.team.data.DefaultScenarioTeamDescription;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeam;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeamDescription;
import com.atlassian.rm.jpo.core.scenario.team.schema.QScenarioTeam;
import com.atlassian.rm.jpo.core.scenario.team.schema.QScenarioTeamFactory;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.querydsl.core.Tuple;
import com.querydsl.core.dml.StoreClause;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The scenario's changes of teams. The members of a team refer to it, and leave with a team the scenario added.
 */
@Component("com.atlassian.rm.jpo.core.scenario.team.ScenarioTeamPersistence")
public class ScenarioTeamPersistence extends BaseScenarioEntityPersistence<ScenarioTeam, ScenarioTeamDescription, QScenarioTeam>
{
    @Autowired
    public ScenarioTeamPersistence(final ScenarioModifyPersistenceFactory factory, final QScenarioTeamFactory tables,
                                   final QScenarioResourceFactory resourceTables, final ScenarioResourcePersistence resourcePersistence)
    {
        // Declares a single foreign key for resource rows whose teamItemKey names a team; those
        // rows are read as ScenarioResource entities through resourcePersistence.
        super(factory, ScenarioTeam.class, tables.table(), List.of(), List.of(new ScenarioForeignKey(resourceTables.table(),
                resourceTables.table().teamItemKey(), Optional.empty(), ScenarioResource.class, true, resourcePersistence)));
    }

    @Override
    public void setColumnValues(final StoreClause<?> clause, final ScenarioTeamDescription description, final QScenarioTeam table)
    {
        // Each field goes through setField with its value column and its flag column, and only
        // excluded sprints are written by hand below.
        setField(clause, description.getTitle(), table.title(), table.titleChanged());
        setField(clause, description.getAvatar(), table.avatarUrl(), table.avatarUrlChanged());
        setField(clause, description.getSchedulingMode(), table.schedulingMode(), table.schedulingModeChanged());
        setField(clause, description.getVelocity(), table.velocity(), table.velocityChanged());
        setField(clause, description.getWeeklyHours(), table.weeklyHours(), table.weeklyHoursChanged());
        setField(clause, description.getIterationLength(), table.iterationLength(), table.iterationLengthChanged());
        setField(clause, description.getIssueSource(), table.issueSource(), table.issueSourceChanged());
        // Skipped when unchanged, so an update leaves both the stored sprints and their flag as
        // they were.
        if (description.getExcludedSprints().isChanged())
        {
            // Sprint ids are joined by commas, so {3, 7} is stored as "3,7" or "7,3" because set
            // order is not fixed. An empty set gives "", and an empty Optional stores null.
            clause.set(table.excludedSprints(), description.getExcludedSprints().getValue().map(Joiner.on(',')::join).orElse(null))
                    .set(table.excludedSprintsChanged(), true);
        }
        setField(clause, description.getCapacityMeasurement(), table.capacityMeasurement(), table.capacityMeasurementChanged());
    }

    public ScenarioOperationResult add(final ConnectionAdapter connection, final ScenarioAddRequest<ScenarioTeamDescription> request) throws Exception
    {
        // Delegates to the modify persistence with a new ScenarioModifyCallbackAdapter on each
        // call.
        return modifyPersistence.add(connection, request, new ScenarioModifyCallbackAdapter());
    }

    public ScenarioOperationResult update(final ConnectionAdapter connection, final BatchScenarioUpdateRequest<ScenarioTeamDescription> request)
            throws Exception
    {
        // Update and delete pass the batch requests straight through without a callback.
        return modifyPersistence.update(connection, request);
    }

    public ScenarioOperationResult delete(final ConnectionAdapter connection, final BatchScenarioItemDeleteRequest request) throws Exception
    {
        return modifyPersistence.delete(connection, request);
    }

    /**
     * Reads each field back from its value and flag columns in the description constructor's
     * argument order, so adding a field means updating both this method and setColumnValues.
     */
    @Override
    protected ScenarioTeam toEntity(final ConnectionAdapter connection, final Tuple row)
    {
        final QScenarioTeam table = getTable();
        // ScenarioType.valueOf throws IllegalArgumentException for an unknown stored type. For
        // excluded sprints, a null flag counts as unchanged through Boolean.TRUE.equals. A changed
        // row holding "3,,7" reads back as {3, 7} because empty pieces are dropped, and "" gives
        // an empty set. A null column gives a changed field holding null, so a cleared list and an
        // empty list stay distinct. A non-numeric piece throws NumberFormatException.
        return new DefaultScenarioTeam(row.get(table.itemKey()), ScenarioType.valueOf(row.get(table.scenarioType())),
                new DefaultScenarioTeamDescription(getField(row, table.title(), table.titleChanged()),
                        getField(row, table.avatarUrl(), table.avatarUrlChanged()),
                        getField(row, table.schedulingMode(), table.schedulingModeChanged()),
                        getField(row, table.velocity(), table.velocityChanged()),
                        getField(row, table.weeklyHours(), table.weeklyHoursChanged()),
                        getField(row, table.iterationLength(), table.iterationLengthChanged()),
                        getField(row, table.issueSource(), table.issueSourceChanged()),
                        Boolean.TRUE.equals(row.get(table.excludedSprintsChanged())) ? ScenarioField.createChanged(
                                Optional.ofNullable(row.get(table.excludedSprints())).map(sprints -> Splitter.on(',').omitEmptyStrings()
                                        .splitToStream(sprints).map(Long::valueOf).collect(Collectors.toSet())).orElse(null))
                                : ScenarioField.createUnchanged(),
                        getField(row, table.capacityMeasurement(), table.capacityMeasurementChanged())));
    }
}
