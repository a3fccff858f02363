/*
 * Receives an issue's scenario changes as JSON and converts them into a ScenarioIssueDescription.
 * Standard fields map one to one through toScenarioField, and list and map fields also pass a
 * converter for their values. Custom fields go through the supplied CustomFieldValueTransformer.
 * Fields are package-private so GsonScenarioIssueDescriptionBuilder in the same package can fill
 * them directly.
 */
package com.atlassian.rm.jpo.rest.service.scenario.issue;

import com.atlassian.rm.common.basics.gson.entities.GsonHashMap;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.rest.entities.GsonArrayList;
import com.atlassian.rm.jpo.basics.issue.EstimateDistribution;
import com.atlassian.rm.jpo.core.customfields.CustomFieldValueTransformer;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.atlassian.rm.jpo.core.scenario.issue.customfield.data.ScenarioIssueCustomField;
import com.atlassian.rm.jpo.core.scenario.issue.data.ScenarioIssueDescription;
import com.atlassian.rm.jpo.core.scenario.issue.labels.data.ScenarioIssueLabel;
import com.atlassian.rm.jpo.rest.service.common.GsonScenarioField;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.atlassian.rm.jpo.rest.service.common.GsonScenarioField.toScenarioField;

public class GsonScenarioIssueDescription
{
    @Expose
    GsonScenarioField<String> summary;
    @Expose
    GsonScenarioField<String> description;
    @Expose
    GsonScenarioField<Long> timeEstimate;
    @Expose
    GsonScenarioField<Double> storyPoints;
    @Expose
    GsonScenarioField<String> team;
    @Expose
    GsonScenarioField<String> parent;
    @Expose
    GsonScenarioField<Boolean> laterRelease;
    @Expose
    GsonScenarioField<String> versionId;
    @Expose
    GsonScenarioField<Long> project;
    @Expose
    GsonScenarioField<Long> type;
    @Expose
    GsonScenarioField<String> status;
    @Expose
    GsonScenarioField<String> theme;
    @Expose
    GsonScenarioField<String> sprint;
    @Expose
    GsonScenarioField<Long> earliestStart;
    @Expose
    GsonScenarioField<Long> originalTimeEstimate;
    @Expose
    GsonScenarioField<Double> originalStoryPoints;
    @Expose
    GsonScenarioField<Long> baselineStart;
    @Expose
    GsonScenarioField<Long> baselineEnd;
    @Expose
    GsonScenarioField<Long> dueDate;
    @Expose
    GsonScenarioField<Long> created;
    @Expose
    GsonScenarioField<String> assignee;
    @Expose
    GsonScenarioField<String> priority;
    @Expose
    GsonScenarioField<GsonArrayList<String>> resources;
    @Expose
    GsonScenarioField<GsonArrayList<String>> labels;
    @Expose
    GsonScenarioField<GsonArrayList<Long>> components;
    /**
     * Maps string keys to doubles; the whole map is passed to EstimateDistribution's constructor
     * during conversion.
     */
    @Expose
    GsonScenarioField<Map<String, Double>> distribution;
    @Expose
    GsonScenarioField<Map<String, Double>> originalDistribution;
    /**
     * May be null when the request has no custom fields; the conversion then sends an empty map.
     */
    @Expose
    GsonHashMap<Long, GsonScenarioField<JsonElement>> customFields;

    /**
     * Needs the transformer only for custom fields; all other fields are converted without it, and
     * a fresh description is built on each call.
     */
    public ScenarioIssueDescription toSystemDescription(final CustomFieldValueTransformer customFieldValueTransformer) throws DataValidationException
    {
        // LinkedHashMap keeps the custom fields in the order the request listed them.
        final Map<Long, ScenarioField<ScenarioIssueCustomField>> systemCustomFields = new LinkedHashMap<>();
        if (customFields != null)
        {
            for (final Map.Entry<Long, GsonScenarioField<JsonElement>> field : customFields.entrySet())
            {
                final ScenarioField<JsonElement> value = toScenarioField(field.getValue());
                // Only the value of each wire field is kept, and the entry is always stored as
                // changed; an absent value reaches the transformer as null. Exceptions from the
                // conversion are not caught, so one bad custom field fails the whole description.
                systemCustomFields.put(field.getKey(), ScenarioField.createChanged(customFieldValueTransformer.transform(field.getKey(),
                        value.getValue().orElse(null))));
            }
        }
        // Some wire names differ from the setters: storyPoints feeds setStoryPointsEstimate, team
        // feeds setTeamKey, parent feeds setParentId and distribution feeds setSkillDistribution.
        // Resources and components are copied with List.copyOf, which rejects null elements.
        // Labels are wrapped one by one in ScenarioIssueLabel, and distribution maps in
        // EstimateDistribution.
        return new ScenarioIssueDescription()
                .setSummary(toScenarioField(summary))
                .setDescription(toScenarioField(description))
                .setTimeEstimate(toScenarioField(timeEstimate))
                .setStoryPointsEstimate(toScenarioField(storyPoints))
                .setTeamKey(toScenarioField(team))
                .setParentId(toScenarioField(parent))
                .setLaterRelease(toScenarioField(laterRelease))
                .setVersionId(toScenarioField(versionId))
                .setProjectId(toScenarioField(project))
                .setTypeId(toScenarioField(type))
                .setStatusId(toScenarioField(status))
                .setThemeId(toScenarioField(theme))
                .setSprintId(toScenarioField(sprint))
                .setEarliestStart(toScenarioField(earliestStart))
                .setOriginalTimeEstimate(toScenarioField(originalTimeEstimate))
                .setOriginalStoryPointsEstimate(toScenarioField(originalStoryPoints))
                .setBaselineStart(toScenarioField(baselineStart))
                .setBaselineEnd(toScenarioField(baselineEnd))
                .setDueDate(toScenarioField(dueDate))
                .setCreated(toScenarioField(created))
                .setAssigneeId(toScenarioField(assignee))
                .setPriorityId(toScenarioField(priority))
                .setResources(toScenarioField(resources, List::copyOf))
                .setLabels(toScenarioField(labels, names -> names.stream().map(ScenarioIssueLabel::new).toList()))
                .setComponents(toScenarioField(components, List::copyOf))
                .setSkillDistribution(toScenarioField(distribution, EstimateDistribution::new))
                .setOriginalSkillDistribution(toScenarioField(originalDistribution, EstimateDistribution::new))
                .setCustomFields(systemCustomFields);
    }
}
