package com.atlassian.rm.jpo.core.scenario.issue;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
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
import com.atlassian.rm.jpo.core.scenario.issue.data.DefaultScenarioIssue;
import com.atlassian.rm.jpo.core.scenario.issue.data.ScenarioIssue;
import com.atlassian.rm.jpo.core.scenario.issue.data.ScenarioIssueDescription;
import com.atlassian.rm.jpo.core.scenario.issue.schema.QScenarioIssue;
import com.atlassian.rm.jpo.core.scenario.issue.schema.QScenarioIssueFactory;
import com.querydsl.core.Tuple;
import com.querydsl.core.dml.StoreClause;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.scenario.issue.ScenarioIssuePersistence")
public class ScenarioIssuePersistence extends BaseScenarioEntityPersistence<ScenarioIssue, ScenarioIssueDescription, QScenarioIssue>
{
    private final DatabaseProvider databaseProvider;
    private final ScenarioEntityChangeSequenceService changeSequenceService;

    @Autowired
    public ScenarioIssuePersistence(final ScenarioModifyPersistenceFactory factory, final QScenarioIssueFactory tables,
                                    final DatabaseProvider databaseProvider, final ScenarioEntityChangeSequenceService changeSequenceService)
    {
        super(factory, ScenarioIssue.class, tables.table(), List.of(), List.of());
        this.databaseProvider = databaseProvider;
        this.changeSequenceService = changeSequenceService;
    }

    @Override
    public void setColumnValues(final StoreClause<?> clause, final ScenarioIssueDescription description, final QScenarioIssue table)
    {
        setField(clause, description.getSummary(), table.title(), table.titleChanged());
        setField(clause, description.getDescription(), table.description(), table.descriptionChanged());
        setField(clause, description.getTimeEstimate(), table.timeEstimate(), table.timeEstimateChanged());
        setField(clause, description.getStoryPointsEstimate(), table.storyPointsEstimate(), table.storyPointsEstimateChanged());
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
        if (description.getCreated().isChanged())
        {
            clause.set(table.created(), description.getCreated().getValue().orElse(null));
        }
    }

    public ScenarioOperationResult add(final ConnectionAdapter connection, final ScenarioAddRequest<ScenarioIssueDescription> request)
            throws Exception
    {
        return modifyPersistence.add(connection, request, new ScenarioModifyCallbackAdapter());
    }

    public ScenarioOperationResult update(final ConnectionAdapter connection, final BatchScenarioUpdateRequest<ScenarioIssueDescription> request)
            throws Exception
    {
        return modifyPersistence.update(connection, request);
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
        return databaseProvider.run(connection -> changeSequenceService.getLast(connection, scenarioId, ScenarioEntityTargetType.Issue));
    }

    /**
     * The projects the scenario moves or adds issues to.
     */
    public Set<Long> getAllProjectIdsInScenario(final long scenarioId) throws Exception
    {
        final QScenarioIssue table = getTable();
        return databaseProvider.run(connection -> new HashSet<>(connection.query().selectDistinct(table.projectId()).from(table)
                .where(table.scenario().eq(scenarioId), table.projectIdChanged().isTrue(), table.projectId().isNotNull()).fetch()));
    }

    @Override
    protected ScenarioIssue toEntity(final ConnectionAdapter connection, final Tuple row)
    {
        final QScenarioIssue table = getTable();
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
                        .setPriorityId(getField(row, table.priorityId(), table.priorityIdChanged())));
    }
}
