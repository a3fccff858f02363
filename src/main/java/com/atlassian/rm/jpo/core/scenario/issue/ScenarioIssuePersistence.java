/*
 * Stores, reads and deletes a scenario's issue changes by filling in the issue-specific parts of
 * the generic scenario persistence. Writes go through the modify persistence: setColumnValues puts
 * each scalar field with its changed flag into the issue row, and for lists and distributions sets
 * only the flag. A ValueCallback then rewrites those values and the custom fields in their own
 * tables; custom fields have no flag on the issue row. Reads reverse this in toEntity, which
 * queries the value tables for each row, and IssueDeletePersistence clears the value rows before
 * deleting an issue row.
 */
package com.atlassian.rm.jpo.core.scenario.issue;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.common.persistence.DeletePersistence;
import com.atlassian.rm.jpo.basics.issue.EstimateDistribution;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.rank.RangedItemKey;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityTargetType;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioItemDeleteRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.ScenarioAddRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.ScenarioEntityChangeSequenceService;
import com.atlassian.rm.jpo.core.scenario.common.sql.BaseScenarioEntityPersistence;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioModifyCallbackAdapter;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioModifyPersistenceFactory;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.atlassian.rm.jpo.core.scenario.issue.customfield.data.ScenarioIssueCustomField;
import com.atlassian.rm.jpo.core.scenario.issue.data.DefaultScenarioIssue;
import com.atlassian.rm.jpo.core.scenario.issue.data.ScenarioIssue;
import com.atlassian.rm.jpo.core.scenario.issue.data.ScenarioIssueDescription;
import com.atlassian.rm.jpo.core.scenario.issue.labels.data.ScenarioIssueLabel;
import com.atlassian.rm.jpo.core.scenario.issue.schema.QScenarioIssue;
import com.atlassian.rm.jpo.core.scenario.issue.schema.QScenarioIssueCustomField;
import com.atlassian.rm.jpo.core.scenario.issue.schema.QScenarioIssueDistribution;
import com.atlassian.rm.jpo.core.scenario.issue.schema.QScenarioIssueFactory;
import com.atlassian.rm.jpo.core.scenario.issue.schema.QScenarioIssueListValue;
import com.atlassian.rm.jpo.core.scenario.issue.schema.QScenarioIssueValue;
import com.google.gson.Gson;
import com.querydsl.core.Tuple;
import com.querydsl.core.dml.StoreClause;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.sql.dml.SQLInsertClause;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The scenario's changes of issues; labels, components, resources, distributions and custom fields are rows of their
 * own tables, which belong to the issue's row by scenario and item key.
 */
@Component("com.atlassian.rm.jpo.core.scenario.issue.ScenarioIssuePersistence")
public class ScenarioIssuePersistence extends BaseScenarioEntityPersistence<ScenarioIssue, ScenarioIssueDescription, QScenarioIssue>
{
    /**
     * Gson instances are thread-safe, so one shared instance encodes and decodes every
     * multi-string custom field value as a JSON array.
     */
    private static final Gson GSON = new Gson();

    private final DatabaseProvider databaseProvider;
    private final ScenarioEntityChangeSequenceService changeSequenceService;
    /**
     * Supplies the issue table and every value table model; toEntity, ValueCallback and
     * IssueDeletePersistence all take their tables from it.
     */
    private final QScenarioIssueFactory tables;

    @Autowired
    public ScenarioIssuePersistence(final ScenarioModifyPersistenceFactory factory, final QScenarioIssueFactory tables,
                                    final DatabaseProvider databaseProvider, final ScenarioEntityChangeSequenceService changeSequenceService)
    {
        // The issue delete persistence is built here instead of through the factory, so that
        // deleting an issue row also removes its value rows.
        super(factory, ScenarioIssue.class, tables.table(), new IssueDeletePersistence(databaseProvider, tables), List.of());
        this.databaseProvider = databaseProvider;
        this.changeSequenceService = changeSequenceService;
        this.tables = tables;
    }

    @Override
    public void setColumnValues(final StoreClause<?> clause, final ScenarioIssueDescription description, final QScenarioIssue table)
    {
        setField(clause, description.getSummary(), table.title(), table.titleChanged());
        setField(clause, description.getDescription(), table.description(), table.descriptionChanged());
        setField(clause, description.getTimeEstimate(), table.timeEstimate(), table.timeEstimateChanged());
        setField(clause, description.getStoryPointsEstimate(), table.storyPointsEstimate(), table.storyPointsEstimateChanged());
        // The team key's flag is the column named teamIdChanged.
        setField(clause, description.getTeamKey(), table.teamKey(), table.teamIdChanged());
        setField(clause, description.getParentId(), table.parentId(), table.parentIdChanged());
        setField(clause, description.getVersionId(), table.versionId(), table.versionIdChanged());
        setField(clause, description.getProjectId(), table.projectId(), table.projectIdChanged());
        setField(clause, description.getTypeId(), table.typeId(), table.typeIdChanged());
        setField(clause, description.getStatusId(), table.statusId(), table.statusIdChanged());
        setField(clause, description.getLaterRelease(), table.laterRelease(), table.laterReleaseChanged());
        setField(clause, description.getThemeId(), table.themeId(), table.themeIdChanged());
        setField(clause, description.getSprintId(), table.sprintId(), table.sprintIdChanged());
        setField(clause, description.getEarliestStart(), table.earliestStart(), table.earliestStartChanged());
        setField(clause, description.getOriginalTimeEstimate(), table.originalTimeEstimate(), table.originalTimeEstimateChanged());
        setField(clause, description.getOriginalStoryPointsEstimate(), table.originalStoryPointsEstimate(),
                table.originalStoryPointsEstimateChanged());
        setField(clause, description.getBaselineStart(), table.baselineEarliestStart(), table.baselineEarliestStartChanged());
        setField(clause, description.getBaselineEnd(), table.baselineEnd(), table.baselineEndChanged());
        setField(clause, description.getDueDate(), table.dueDate(), table.dueDateChanged());
        setField(clause, description.getAssigneeId(), table.assigneeId(), table.assigneeIdChanged());
        setField(clause, description.getPriorityId(), table.priorityId(), table.priorityIdChanged());
        // Lists and distributions only get their flag on the issue row; their values live in
        // separate tables and are written by ValueCallback after the row is stored.
        setChanged(clause, description.getLabels(), table.labelsChanged());
        setChanged(clause, description.getComponents(), table.componentsChanged());
        setChanged(clause, description.getResources(), table.resourcesChanged());
        setChanged(clause, description.getSkillDistribution(), table.distributionChanged());
        setChanged(clause, description.getOriginalSkillDistribution(), table.originalDistributionChanged());
        // created has no flag column, so it is written only when changed, and a change to no value
        // writes null. toEntity treats only a non-null created as changed, so that null reads back
        // as unchanged.
        if (description.getCreated().isChanged())
        {
            clause.set(table.created(), description.getCreated().getValue().orElse(null));
        }
    }

    public ScenarioOperationResult add(final ConnectionAdapter connection, final ScenarioAddRequest<ScenarioIssueDescription> request)
            throws Exception
    {
        // A new ValueCallback per call captures this request's description, so the value tables
        // are rewritten from it once the modify persistence has written the row.
        return modifyPersistence.add(connection, request, new ValueCallback(request.getDescription()));
    }

    public ScenarioOperationResult update(final ConnectionAdapter connection, final BatchScenarioUpdateRequest<ScenarioIssueDescription> request)
            throws Exception
    {
        // The batch carries one description, so whatever item key the callback is given, it writes
        // that same description's labels, components, resources, distributions and custom fields.
        return modifyPersistence.update(connection, request, new ValueCallback(request.getDescription()));
    }

    public ScenarioOperationResult delete(final ConnectionAdapter connection, final BatchScenarioItemDeleteRequest request) throws Exception
    {
        return modifyPersistence.delete(connection, request);
    }

    /**
     * The change number of the scenario's latest change of an issue.
     */
    public long getChangeSequence(final long scenarioId) throws Exception
    {
        // Opens its own connection through the provider instead of using a caller's; the Issue
        // target type keeps this sequence apart from other entities' sequences.
        return databaseProvider.run(connection -> changeSequenceService.getLast(connection, scenarioId, ScenarioEntityTargetType.Issue));
    }

    /**
     * The projects the scenario moves or adds issues to.
     */
    public Set<Long> getAllProjectIdsInScenario(final long scenarioId) throws Exception
    {
        final QScenarioIssue table = getTable();
        // Only rows whose projectIdChanged flag is true and whose project id is non-null count, so
        // unchanged rows and rows with a null project id are left out. Duplicates collapse both in
        // SQL and in the HashSet, and order is not kept.
        return databaseProvider.run(connection -> new HashSet<>(connection.query().selectDistinct(table.projectId()).from(table)
                .where(table.scenario().eq(scenarioId), table.projectIdChanged().isTrue(), table.projectId().isNotNull()).fetch()));
    }

    @Override
    protected ScenarioIssue toEntity(final ConnectionAdapter connection, final Tuple row)
    {
        // Besides the row itself, each issue costs up to six more queries: labels, components,
        // resources and the two distributions when their flags are set, plus custom fields always.
        final QScenarioIssue table = getTable();
        // ScenarioType.valueOf throws IllegalArgumentException when the stored name matches no
        // constant, and NullPointerException when it is null.
        return DefaultScenarioIssue.create(row.get(table.id()), row.get(table.itemKey()), ScenarioType.valueOf(row.get(table.scenarioType())),
                new ScenarioIssueDescription()
                        .setSummary(getField(row, table.title(), table.titleChanged()))
                        .setDescription(getField(row, table.description(), table.descriptionChanged()))
                        .setTimeEstimate(getField(row, table.timeEstimate(), table.timeEstimateChanged()))
                        .setStoryPointsEstimate(getField(row, table.storyPointsEstimate(), table.storyPointsEstimateChanged()))
                        .setTeamKey(getField(row, table.teamKey(), table.teamIdChanged()))
                        .setParentId(getField(row, table.parentId(), table.parentIdChanged()))
                        .setVersionId(getField(row, table.versionId(), table.versionIdChanged()))
                        .setProjectId(getField(row, table.projectId(), table.projectIdChanged()))
                        .setTypeId(getField(row, table.typeId(), table.typeIdChanged()))
                        .setStatusId(getField(row, table.statusId(), table.statusIdChanged()))
                        .setLaterRelease(getField(row, table.laterRelease(), table.laterReleaseChanged()))
                        .setThemeId(getField(row, table.themeId(), table.themeIdChanged()))
                        .setSprintId(getField(row, table.sprintId(), table.sprintIdChanged()))
                        .setEarliestStart(getField(row, table.earliestStart(), table.earliestStartChanged()))
                        .setOriginalTimeEstimate(getField(row, table.originalTimeEstimate(), table.originalTimeEstimateChanged()))
                        .setOriginalStoryPointsEstimate(getField(row, table.originalStoryPointsEstimate(),
                                table.originalStoryPointsEstimateChanged()))
                        .setBaselineStart(getField(row, table.baselineEarliestStart(), table.baselineEarliestStartChanged()))
                        .setBaselineEnd(getField(row, table.baselineEnd(), table.baselineEndChanged()))
                        .setDueDate(getField(row, table.dueDate(), table.dueDateChanged()))
                        .setCreated(Optional.ofNullable(row.get(table.created())).map(ScenarioField::createChanged)
                                .orElseGet(ScenarioField::createUnchanged))
                        .setAssigneeId(getField(row, table.assigneeId(), table.assigneeIdChanged()))
                        .setPriorityId(getField(row, table.priorityId(), table.priorityIdChanged()))
                        .setLabels(readList(connection, row, table.labelsChanged(), tables.labelTable(), ScenarioIssueLabel::new))
                        .setComponents(readList(connection, row, table.componentsChanged(), tables.componentTable(), Function.identity()))
                        .setResources(readList(connection, row, table.resourcesChanged(), tables.resourceTable(), Function.identity()))
                        .setSkillDistribution(readDistribution(connection, row, table.distributionChanged(), tables.distributionTable()))
                        .setOriginalSkillDistribution(readDistribution(connection, row, table.originalDistributionChanged(),
                                tables.originalDistributionTable()))
                        .setCustomFields(readCustomFields(connection, row)));
    }

    /**
     * Never writes false, so an update with an unchanged list keeps a flag that an earlier change
     * set to true.
     */
    private static void setChanged(final StoreClause<?> clause, final ScenarioField<?> field, final BooleanPath changedColumn)
    {
        if (field.isChanged())
        {
            clause.set(changedColumn, true);
        }
    }

    /**
     * Value rows are matched by the issue row's scenario id and item key, not by its id, so the
     * tuple must contain both columns.
     */
    private BooleanExpression valuesOf(final QScenarioIssueValue<?> values, final Tuple row)
    {
        return values.of(row.get(getTable().scenario()), row.get(getTable().itemKey()));
    }

    private <T, V> ScenarioField<List<T>> readList(final ConnectionAdapter connection, final Tuple row, final BooleanPath changedColumn,
                                                   final QScenarioIssueListValue<?, V> values, final Function<V, T> toValue)
    {
        // Boolean.TRUE.equals treats a null flag as unset, and then unchanged is returned without
        // querying. With the flag set, rows [a, b] give changed [a, b], and no rows give a changed
        // empty list, never a deletion.
        return Boolean.TRUE.equals(row.get(changedColumn)) ? ScenarioField.createChanged(connection.query().select(values.value()).from(values)
                .where(valuesOf(values, row)).orderBy(values.id().asc()).fetch().stream().map(toValue).toList()) : ScenarioField.createUnchanged();
    }

    private ScenarioField<EstimateDistribution> readDistribution(final ConnectionAdapter connection, final Tuple row,
                                                                 final BooleanPath changedColumn, final QScenarioIssueDistribution<?> values)
    {
        if (!Boolean.TRUE.equals(row.get(changedColumn)))
        {
            return ScenarioField.createUnchanged();
        }
        // A LinkedHashMap keeps the weights in row id order; a skill key repeated in two rows
        // keeps the later weight.
        final Map<String, Double> weights = new LinkedHashMap<>();
        for (final Tuple weight : connection.query().select(values.skillItemKey(), values.weight()).from(values).where(valuesOf(values, row))
                .orderBy(values.id().asc()).fetch())
        {
            weights.put(weight.get(values.skillItemKey()), weight.get(values.weight()));
        }
        // No rows read back as a deletion. Rows (s1, 0.5) and (s2, 0.5) give a changed
        // distribution of both weights, while no rows give a changed field with no value.
        return ScenarioField.createChanged(weights.isEmpty() ? null : new EstimateDistribution(weights));
    }

    private Map<Long, ScenarioField<ScenarioIssueCustomField>> readCustomFields(final ConnectionAdapter connection, final Tuple row)
    {
        final QScenarioIssueCustomField values = tables.customFieldTable();
        final Map<Long, ScenarioField<ScenarioIssueCustomField>> fields = new LinkedHashMap<>();
        // Runs whatever the issue row says, since custom fields have no flag there. Each stored
        // row becomes a changed field, so a deleted custom field has no row and is simply absent
        // from the map.
        for (final Tuple field : connection.query().select(values.all()).from(values).where(valuesOf(values, row)).orderBy(values.id().asc()).fetch())
        {
            // List.of turns the JSON array into a list and throws NullPointerException if the
            // array holds a null element; a null column with its flag set reads as a deletion.
            final ScenarioField<List<String>> multiStringValue = Boolean.TRUE.equals(field.get(values.multiStringValueChanged()))
                    ? ScenarioField.createChanged(Optional.ofNullable(field.get(values.multiStringValue()))
                            .map(json -> List.of(GSON.fromJson(json, String[].class))).orElse(null))
                    : ScenarioField.createUnchanged();
            // Keyed by custom field id; if two rows share an id, the later one by id wins.
            fields.put(field.get(values.customFieldId()), ScenarioField.createChanged(new ScenarioIssueCustomField(field.get(values.customFieldId()),
                    getField(field, values.stringValue(), values.stringValueChanged()), getField(field, values.textValue(), values.textValueChanged()),
                    getField(field, values.longValue(), values.longValueChanged()),
                    getField(field, values.doubleValue(), values.doubleValueChanged()), multiStringValue)));
        }
        return fields;
    }

    /**
     * Replaces the rows of the values the description changes once the issue's row is written; a custom field's row is
     * replaced on its own.
     */
    private class ValueCallback extends ScenarioModifyCallbackAdapter
    {
        /**
         * Holds the description of the request it was made for; add and update each create a new
         * instance.
         */
        private final ScenarioIssueDescription description;

        ValueCallback(final ScenarioIssueDescription description)
        {
            this.description = description;
        }

        @Override
        public void performRelatedDatabaseOperations(final ConnectionAdapter connection, final RangedItemKey itemKey)
        {
            // The range must hold the scenario id; a key without one throws NoSuchElementException
            // before anything is written.
            final long scenarioId = itemKey.range().orElseThrow();
            final String key = itemKey.getItemKey();
            // Labels are stored by name and read back through the ScenarioIssueLabel constructor,
            // so only the name survives the round trip; components and resources are stored as
            // they are.
            replace(connection, tables.labelTable(), scenarioId, key, description.getLabels(), ScenarioIssueLabel::getLabelName);
            replace(connection, tables.componentTable(), scenarioId, key, description.getComponents(), Function.identity());
            replace(connection, tables.resourceTable(), scenarioId, key, description.getResources(), Function.identity());
            replace(connection, tables.distributionTable(), scenarioId, key, description.getSkillDistribution());
            replace(connection, tables.originalDistributionTable(), scenarioId, key, description.getOriginalSkillDistribution());
            final QScenarioIssueCustomField customFields = tables.customFieldTable();
            // Only custom fields present in the map are touched; fields absent from it keep their
            // rows.
            for (final Map.Entry<Long, ScenarioField<ScenarioIssueCustomField>> field : description.getCustomFields().entrySet())
            {
                if (field.getValue().isUnchanged())
                {
                    continue;
                }
                // The old row for this field goes first, so the insert below never meets an
                // existing row; a change to no value stops after this delete and leaves no row.
                connection.query().delete(customFields).where(customFields.of(scenarioId, key), customFields.customFieldId().eq(field.getKey()))
                        .execute();
                if (field.getValue().getValue().isPresent())
                {
                    final ScenarioIssueCustomField value = field.getValue().getValue().get();
                    // Each value column gets its own flag through setField, so one custom field
                    // row can mix changed and unchanged parts.
                    final SQLInsertClause insert = insert(connection, customFields, scenarioId, key).set(customFields.customFieldId(), field.getKey());
                    setField(insert, value.getStringValue(), customFields.stringValue(), customFields.stringValueChanged());
                    setField(insert, value.getTextValue(), customFields.textValue(), customFields.textValueChanged());
                    setField(insert, value.getLongValue(), customFields.longValue(), customFields.longValueChanged());
                    setField(insert, value.getDoubleValue(), customFields.doubleValue(), customFields.doubleValueChanged());
                    // When the multi-string value is unchanged, neither of its columns is part of
                    // the insert.
                    if (value.getMultiStringValue().isChanged())
                    {
                        // A deletion stores null with the flag true, which readCustomFields turns
                        // back into a changed field with no value.
                        insert.set(customFields.multiStringValue(), value.getMultiStringValue().getValue().map(GSON::toJson).orElse(null))
                                .set(customFields.multiStringValueChanged(), true);
                    }
                    insert.execute();
                }
            }
        }

        private static SQLInsertClause insert(final ConnectionAdapter connection, final QScenarioIssueValue<?> values, final long scenarioId,
                                              final String itemKey)
        {
            // Sets only the two linking columns; callers add the value columns and call execute.
            return connection.query().insert(values).set(values.scenario(), scenarioId).set(values.itemKey(), itemKey);
        }

        private static <T, V> void replace(final ConnectionAdapter connection, final QScenarioIssueListValue<?, V> values, final long scenarioId,
                                           final String itemKey, final ScenarioField<List<T>> field, final Function<T, V> toValue)
        {
            // Unchanged fields leave the table as it is, and a changed one is rewritten by delete
            // then insert rather than diffed. Example: labels [a, b] changed to [b, c] delete both
            // rows, then insert b, then c.
            if (field.isChanged())
            {
                connection.query().delete(values).where(values.of(scenarioId, itemKey)).execute();
                // A deletion inserts nothing, so it reads back through readList as a changed empty
                // list rather than as a deletion.
                for (final T value : field.getValue().orElse(List.of()))
                {
                    // One insert statement per list element.
                    insert(connection, values, scenarioId, itemKey).set(values.value(), toValue.apply(value)).execute();
                }
            }
        }

        private static void replace(final ConnectionAdapter connection, final QScenarioIssueDistribution<?> values, final long scenarioId,
                                    final String itemKey, final ScenarioField<EstimateDistribution> field)
        {
            if (field.isChanged())
            {
                connection.query().delete(values).where(values.of(scenarioId, itemKey)).execute();
                // A deletion and a distribution with an empty weight map both insert no rows, so
                // both read back as a deletion.
                for (final Map.Entry<String, Double> weight : field.getValue().map(EstimateDistribution::getSkillWeights).orElse(Map.of()).entrySet())
                {
                    insert(connection, values, scenarioId, itemKey).set(values.skillItemKey(), weight.getKey()).set(values.weight(), weight.getValue())
                            .execute();
                }
            }
        }
    }

    /**
     * Deletes an issue's row together with the rows of its values.
     */
    private static class IssueDeletePersistence extends DeletePersistence
    {
        private final QScenarioIssueFactory tables;

        IssueDeletePersistence(final DatabaseProvider databaseProvider, final QScenarioIssueFactory tables)
        {
            // The base gets no dependents; the value tables are cleared only by the override
            // below.
            super(databaseProvider, tables.table(), List.of());
            this.tables = tables;
        }

        @Override
        public boolean delete(final long id, final ConnectionAdapter connection) throws Exception
        {
            final QScenarioIssue table = tables.table();
            // The scenario id and item key must be read before the row goes, since they are the
            // only link to its value rows.
            final Tuple row = connection.query().select(table.scenario(), table.itemKey()).from(table).where(table.id().eq(id)).fetchOne();
            // An unknown id skips the value deletes but still calls the base delete, whose result
            // is returned either way.
            if (row != null)
            {
                for (final QScenarioIssueValue<?> values : tables.valueTables())
                {
                    connection.query().delete(values).where(values.of(row.get(table.scenario()), row.get(table.itemKey()))).execute();
                }
            }
            return super.delete(id, connection);
        }
    }
}
