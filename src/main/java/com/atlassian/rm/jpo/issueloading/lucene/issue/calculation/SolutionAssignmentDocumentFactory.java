/*
 * Builds one index document for a single scheduled assignment of an issue. It marks the document
 * as an assignment and then adds raw string fields for the issue, versions, project, stage, skill,
 * team and resource. It also adds the interval bounds, the workload as a Lucene-formatted number,
 * and a sprint or kanban-day index. Optional values that are absent become the shared empty index
 * value, except the sprint index, which becomes -1.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.calculation;

import com.atlassian.rm.common.bridges.lucene.Document;
import com.atlassian.rm.common.bridges.lucene.Field;
import com.atlassian.rm.common.bridges.lucene.NumberValueConverter;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.core.scheduling.retrafo.ScheduleAssignment;
import com.atlassian.rm.jpo.env.lucene.AssistantFieldFactory;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.lucene.common.LuceneIndexingConstants;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.calculation.SolutionAssignmentDocumentFactory")
class SolutionAssignmentDocumentFactory
{
    private final EnvironmentIndexService environmentIndexService;

    private final IssueFieldNaming issueFieldNaming;

    private final SolutionFieldNaming solutionFieldNaming;

    private final AssignmentMarkerService assignmentMarkerService;

    private final EnvironmentIndexService indexService;

    @Autowired
    SolutionAssignmentDocumentFactory(EnvironmentIndexService environmentIndexService,
                                      IssueFieldNaming issueFieldNaming,
                                      SolutionFieldNaming solutionFieldNaming,
                                      AssignmentMarkerService assignmentMarkerService,
                                      EnvironmentIndexService indexService)
    {
        this.environmentIndexService = environmentIndexService;
        this.issueFieldNaming = issueFieldNaming;
        this.solutionFieldNaming = solutionFieldNaming;
        this.assignmentMarkerService = assignmentMarkerService;
        this.indexService = indexService;
    }

    /**
     * The naming definition and field factory are fetched on every call, so each document uses
     * whatever naming is current at creation time.
     */
    Document create(String issueKey, ScheduleAssignment assignment, Set<String> laterReleaseIds)
    {
        IssueFieldNamingDefinition fieldNamingDefinition = issueFieldNaming.get();
        AssistantFieldFactory fieldFactory = AssistantFieldFactory.create(environmentIndexService, fieldNamingDefinition);

        NumberValueConverter numberFormatConverter = indexService.getNumberValueConverterFactory().create();

        Document document = environmentIndexService.getDocumentFactory().create();
        // The marker is applied first, before any data field is added to the new document.
        assignmentMarkerService.markDocument(document);

        document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getIdFieldName(), issueKey));
        // An absent version key is looked up as null and so normally takes the else branch. For
        // example, if version "42" is a later release, the fix version is set to the empty value
        // and the later-release flag to "t".
        if (laterReleaseIds.contains(assignment.getVersionKey().orElse(null)))
        {
            document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getFixVersionFieldName(),
                LuceneIndexingConstants.EMPTY_INDEX_VALUE));
            document.add(fieldFactory.createRawStringField(
                fieldNamingDefinition.getLaterReleaseFieldName(), "t"));
        }
        else
        {
            document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getFixVersionFieldName(),
                assignment.getVersionKey().orElse(LuceneIndexingConstants.EMPTY_INDEX_VALUE)));
        }

        // Unlike the fix-version field, this keeps the real version key even for later releases.
        // In the example above it still holds "42".
        document.add(fieldFactory.createRawStringField(solutionFieldNaming.getScheduledVersionId(),
            assignment.getVersionKey().orElse(LuceneIndexingConstants.EMPTY_INDEX_VALUE)));

        // The project key is not optional and is stored exactly as the assignment provides it.
        document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getProjectFieldName(),
            assignment.getProjectKey()));

        document.add(fieldFactory.createRawStringField(solutionFieldNaming.getStage(),
            assignment.getStageKey().orElse(LuceneIndexingConstants.EMPTY_INDEX_VALUE)));

        document.add(fieldFactory.createRawStringField(solutionFieldNaming.getSkill(),
            assignment.getSkillKey().orElse(LuceneIndexingConstants.EMPTY_INDEX_VALUE)));

        document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getTeamIdFieldName(),
            assignment.getTeamKey().orElse(LuceneIndexingConstants.EMPTY_INDEX_VALUE)));

        document.add(fieldFactory.createRawStringField(
            fieldNamingDefinition.getResourcesFieldName(),
            assignment.getResourceKey().orElse(LuceneIndexingConstants.EMPTY_INDEX_VALUE)));

        document.add(fieldFactory.createField(solutionFieldNaming.getIntervalStartDate(),
            assignment.getIntervalStart()));
        document.add(fieldFactory.createField(solutionFieldNaming.getIntervalEndDate(),
            assignment.getIntervalEnd()));

        // A present workload is formatted by the number converter so it sorts and compares as
        // Lucene expects. It is stored not analyzed and without norms, so the exact string is kept
        // as one term.
        String workloadString = assignment.getWorkLoad().map(numberFormatConverter::getStringForLucene)
            .orElse(LuceneIndexingConstants.EMPTY_INDEX_VALUE);
        document.add(fieldFactory.createField(
            solutionFieldNaming.getWorkLoad(), workloadString,
            Field.StandardConfigurations.NOT_ANALYZED_NO_NORMS));

        // An absent sprint or kanban-day index is stored as -1, a number, rather than the string
        // empty value used by the other fields.
        document.add(fieldFactory.createField(solutionFieldNaming.getSprintIndex(),
            assignment.getSprintIndexOrKanbanDay().orElse(-1)));

        return document;
    }
}
