/*
 * Turns one index query result into an issue. Each description step fills one builder from the
 * result's current values and another from its original values. The assignment documents then
 * become assignment objects. The two descriptions, the assignments, the matched issue sources and
 * the caller's annotations together form the issue. Field names come from the naming services and
 * are fetched once per call.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.issuegeneration;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.basics.issue.Issue;
import com.atlassian.rm.jpo.basics.issue.IssueAnnotation;
import com.atlassian.rm.jpo.basics.issue.IssueAssignment;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.issue.data.DefaultIssue;
import com.atlassian.rm.jpo.core.issue.data.DefaultIssueAssignment;
import com.atlassian.rm.jpo.core.issue.data.DefaultIssueDescription;
import com.atlassian.rm.jpo.core.issue.data.DefaultIssueDescriptionBuilder;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.lucene.issue.calculation.SolutionFieldNaming;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.DocumentValues;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueIndexQueryResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.issuegeneration.LuceneResultIssueFactory")
public class LuceneResultIssueFactory
{
    private final IssueFieldNaming issueFieldNaming;
    private final SolutionFieldNaming solutionFieldNaming;

    @Autowired
    LuceneResultIssueFactory(final IssueFieldNaming issueFieldNaming, final SolutionFieldNaming solutionFieldNaming)
    {
        this.issueFieldNaming = issueFieldNaming;
        this.solutionFieldNaming = solutionFieldNaming;
    }

    @SuppressWarnings("checkstyle:ParameterNumber")
    public Issue createIssue(final List<IssueDescriptionAutoBuilderComponent> builders, final IssueQuery query, final String itemKey,
                             final IssueIndexQueryResult result, final List<IssueAnnotation> annotations,
                             final LuceneIssueQueryDataConfiguration dataConfiguration, final boolean isScopeCompletedSprintsPreserved)
            throws DataValidationException
    {
        // Fetched once per issue and shared by the issue and all of its assignments.
        final IssueFieldNamingDefinition names = issueFieldNaming.get();
        final DefaultIssueDescriptionBuilder values = new DefaultIssueDescriptionBuilder();
        final DefaultIssueDescriptionBuilder originals = new DefaultIssueDescriptionBuilder();
        // Every step writes to both builders in the list's order, so the current and original
        // descriptions are filled by the same steps.
        for (final IssueDescriptionAutoBuilderComponent builder : builders)
        {
            // Current values count as complete, so a field missing from the map is set to no
            // value.
            builder.build(result.getValues(), true, values);
            // Original values count as partial, so a field missing from the map stays undefined
            // and the originals hold only what the result carries.
            builder.build(result.getOriginalValues(), false, originals);
        }
        // Built before the issue because its issue links also become the issue's link list.
        final DefaultIssueDescription description = values.build();
        final List<IssueAssignment> assignments = new ArrayList<>();
        for (final DocumentValues assignment : result.getAssignments())
        {
            assignments.add(toAssignment(names, assignment));
        }
        // The issue key must be stored as a Long and the scenario type as the name of a
        // ScenarioType constant, or the cast or valueOf throws. An absent key or type gives an
        // empty Optional, and an absent links value gives an empty immutable list.
        return new DefaultIssue(itemKey, result.getMatchedIssueSources(), Optional.ofNullable((Long) result.getValues().get(names.getIssueKeyFieldName())),
                Optional.ofNullable((String) result.getValues().get(names.getScenarioTypeFieldName())).map(ScenarioType::valueOf), description,
                originals.build(), assignments, annotations, description.getIssueLinks().getValue().orElse(List.of()));
    }

    /**
     * The resources cast is unchecked: a list with elements of another type passes here and fails
     * only when an element is used as a String.
     */
    @SuppressWarnings("unchecked")
    private IssueAssignment toAssignment(final IssueFieldNamingDefinition names, final DocumentValues values)
    {
        // A missing resources field gives an empty list, and only the first resource is kept; for
        // example, ["r1","r2"] gives r1.
        final List<String> resources = (List<String>) values.getOrDefault(names.getResourcesFieldName(), List.of());
        // Each absent field becomes an empty Optional. The sprint index is stored as a Long and
        // narrowed with Long.intValue, which keeps only its low 32 bits.
        return new DefaultIssueAssignment(Optional.ofNullable((Long) values.get(names.getProjectFieldName())),
                Optional.ofNullable((String) values.get(solutionFieldNaming.getScheduledVersionId())), resources.stream().findFirst(),
                Optional.ofNullable((String) values.get(names.getTeamIdFieldName())),
                Optional.ofNullable((String) values.get(solutionFieldNaming.getSkill())),
                Optional.ofNullable((String) values.get(solutionFieldNaming.getStage())),
                Optional.ofNullable((Long) values.get(solutionFieldNaming.getSprintIndex())).map(Long::intValue),
                Optional.ofNullable((Double) values.get(solutionFieldNaming.getWorkLoad())),
                Optional.ofNullable((Long) values.get(solutionFieldNaming.getIntervalStartDate())),
                Optional.ofNullable((Long) values.get(solutionFieldNaming.getIntervalEndDate())));
    }
}
