/*
 * Builds the component that fills an issue description builder from values read out of the index.
 * Each index field named by the issue field naming definition goes to one builder setter, as a
 * field that is defined or undefined depending on whether the read was complete or the value is
 * present. Sprints need the sprint service to tell closed sprints from open ones, issue links need
 * the host and scenario entries merged, and any custom field values in the map are passed on as a
 * list.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.issuegeneration;

import com.atlassian.rm.common.basics.ValueField;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.env.issues.EntryIssuePropertyDescription;
import com.atlassian.rm.jpo.basics.issue.EstimateDistribution;
import com.atlassian.rm.jpo.basics.issue.IssueCustomField;
import com.atlassian.rm.jpo.basics.issuelink.SimpleIssueLink;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.issuelink.ScenarioIssueLinkEntryTranslator;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.env.sprints.EnvironmentAgileSprint;
import com.atlassian.rm.jpo.env.sprints.EnvironmentAgileSprintService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The description's fields from the index fields the field naming names. Of the issue's sprints the last one not
 * closed is its sprint; the closed ones are its completed sprints when the scope of completed sprints is kept.
 */
@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.issuegeneration.DefaultIssueDescriptionAutoBuilderComponentFactory")
public class DefaultIssueDescriptionAutoBuilderComponentFactory implements IssueDescriptionAutoBuilderComponentFactory
{
    private final IssueFieldNaming issueFieldNaming;
    private final EnvironmentAgileSprintService sprintService;
    private final ScenarioIssueLinkEntryTranslator linkEntryTranslator;

    @Autowired
    DefaultIssueDescriptionAutoBuilderComponentFactory(final IssueFieldNaming issueFieldNaming, final EnvironmentAgileSprintService sprintService,
                                                       final ScenarioIssueLinkEntryTranslator linkEntryTranslator)
    {
        this.issueFieldNaming = issueFieldNaming;
        this.sprintService = sprintService;
        this.linkEntryTranslator = linkEntryTranslator;
    }

    @Override
    public IssueDescriptionAutoBuilderComponent create(final boolean isScopeCompletedSprintsPreserved)
    {
        // Resolved once per create call, so every build by the returned component uses the same
        // definition.
        final IssueFieldNamingDefinition names = issueFieldNaming.get();
        return (values, complete, builder) -> {
            final Fields fields = new Fields(values, complete);
            // Every setter takes a field from Fields; baselines are read as doubles and converted
            // to long, distributions are parsed from entry lists, and issue links are merged.
            builder.setTypeId(fields.get(names.getIssueTypeFieldName()))
                    .setProjectId(fields.get(names.getProjectFieldName()))
                    .setStatus(fields.get(names.getIssueStatusFieldName()))
                    .setCreated(fields.get(names.getCreatedFieldName()))
                    .setAssignee(fields.get(names.getIssueAssigneeFieldName()))
                    .setSummary(fields.get(names.getSummaryFieldName()))
                    .setDescription(fields.get(names.getDescriptionFieldName()))
                    .setPriority(fields.get(names.getIssuePriorityFieldName()))
                    .setLexoRank(fields.get(names.getLexoRankFieldName()))
                    .setParent(fields.get(names.getJpoParentFieldName()))
                    .setTimeEstimate(fields.get(names.getTimeEstimateFieldName()))
                    .setOriginalTimeEstimate(fields.get(names.getOriginalTimeEstimateFieldName()))
                    .setTimeSpent(fields.get(names.getTimeSpentFieldName()))
                    .setStoryPoints(fields.get(names.getStoryPointsEstimateFieldName()))
                    .setOriginalStoryPoints(fields.get(names.getOriginalStoryPointsFieldName()))
                    .setDueDate(fields.get(names.getDueDateFieldName()))
                    .setComponents(fields.get(names.getComponentFieldName()))
                    .setFixVersions(fields.get(names.getFixVersionFieldName()))
                    .setLabels(fields.get(names.getLabelsFieldName()))
                    .setTeamKey(fields.get(names.getTeamIdFieldName()))
                    .setResources(fields.get(names.getResourcesFieldName()))
                    .setThemes(fields.get(names.getThemesFieldName()))
                    .setBaselineStart(ValueField.convertDoubleToLong(fields.get(names.getBaselineStartFieldName())))
                    .setBaselineEnd(ValueField.convertDoubleToLong(fields.get(names.getBaselineEndFieldName())))
                    .setLaterRelease(fields.get(names.getLaterReleaseFieldName()))
                    .setEarliestStart(fields.get(names.getEarliestStartFieldName()))
                    .setExcluded(fields.get(names.getExcludedForPlansFieldName()))
                    .setDistribution(map(fields.get(names.getDistributionFieldName()), this::toDistribution))
                    .setOriginalDistribution(map(fields.get(names.getOriginalDistributionFieldName()), this::toDistribution))
                    .setIssueLinks(toIssueLinks(fields.get(names.getIssueLinkFieldName())));
            // Sprints are handled after the other setters and only when defined, so an undefined
            // sprint field leaves both the sprint and the completed sprints unset.
            final ValueField<List<String>> sprints = fields.get(names.getSprintFieldName());
            if (sprints.isDefined())
            {
                // A defined field with no list counts as empty; every sprint id costs one sprint
                // service lookup.
                final Map<Boolean, List<String>> closed = sprints.getValue().orElse(List.of()).stream()
                        .collect(Collectors.partitioningBy(this::isClosed));
                // The last open sprint in index order is the sprint: for ids 4, 7 and 9 with 7
                // closed, the open ones are 4 and 9, so the sprint is 9 and the completed list is
                // 7. No open sprint gives a defined empty sprint.
                builder.setSprint(ValueField.createDefined(closed.get(false).stream().reduce((first, last) -> last)));
                // When the scope of completed sprints is not preserved, the completed sprints stay
                // undefined even when closed sprints exist.
                builder.setCompletedSprints(isScopeCompletedSprintsPreserved ? ValueField.createDefined(closed.get(true))
                        : ValueField.createUndefined());
            }
            // Custom fields are found by value type, whatever key they were stored under.
            final List<IssueCustomField> customFields = values.values().stream().filter(IssueCustomField.class::isInstance)
                    .map(IssueCustomField.class::cast).toList();
            // With none found, the setter is not called at all.
            if (!customFields.isEmpty())
            {
                builder.setCustomFields(customFields);
            }
        };
    }

    private static <A, B> ValueField<B> map(final ValueField<A> field, final Function<A, B> mapping)
    {
        // Defined stays defined and undefined stays undefined; a defined field without a value
        // stays without one, since the mapping only runs on a present value.
        return field.isDefined() ? ValueField.createDefined(field.getValue().map(mapping)) : ValueField.createUndefined();
    }

    private boolean isClosed(final String sprintId)
    {
        // A sprint the service cannot find counts as open; a non-numeric id makes parseLong throw
        // NumberFormatException.
        return sprintService.getSprintWithoutPermissionCheck(Long.parseLong(sprintId)).map(EnvironmentAgileSprint::getState)
                .equals(Optional.of(EnvironmentAgileSprint.State.CLOSED));
    }

    private EstimateDistribution toDistribution(final List<String> entries)
    {
        // Each entry is parsed into a key and a value; Collectors.toMap throws
        // IllegalStateException if two entries share a key.
        return new EstimateDistribution(entries.stream().map(EntryIssuePropertyDescription.FROM_STRING)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }

    /**
     * The host's links with the scenario's changes over them; a link the scenario deleted is left out.
     */
    private ValueField<List<SimpleIssueLink>> toIssueLinks(final ValueField<List<String>> entries) throws DataValidationException
    {
        if (!entries.isDefined())
        {
            return ValueField.createUndefined();
        }
        // Keyed by item key in first-seen order, so each key gives at most one link.
        final Map<String, SimpleIssueLink> links = new LinkedHashMap<>();
        for (final String entry : entries.getValue().orElse(List.of()))
        {
            final SimpleIssueLink link = linkEntryTranslator.fromString(entry);
            // A later entry replaces the kept one only if it has a scenario type, so the scenario
            // link wins whichever order host and scenario entries come in, and of two host links
            // the first stays.
            links.merge(link.getItemKey(), link, (host, scenario) -> scenario.getScenarioType().isPresent() ? scenario : host);
        }
        // Deletion is filtered after merging, so a deleted scenario link also hides the host link
        // it replaced.
        return ValueField.createDefined(new ArrayList<>(links.values().stream()
                .filter(link -> !link.getScenarioType().equals(Optional.of(ScenarioType.DELETED))).toList()));
    }

    private record Fields(Map<String, Object> values, boolean complete)
    {
        @SuppressWarnings("unchecked")
        <T> ValueField<T> get(final String field)
        {
            // A complete read defines every field, with a null value where values lacks it; an
            // incomplete read defines only the fields present.
            return complete || values.containsKey(field) ? ValueField.createDefined((T) values.get(field)) : ValueField.createUndefined();
        }

        <T> ValueField<T> get(final Optional<String> field)
        {
            // A field the naming definition does not name is always undefined, even on a complete
            // read.
            return field.map(this::<T>get).orElseGet(ValueField::createUndefined);
        }
    }
}
