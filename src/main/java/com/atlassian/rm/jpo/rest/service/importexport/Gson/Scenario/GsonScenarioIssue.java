/*
 * Converts a scenario issue into an export form and back. The constructor copies the issue id and
 * passes each field of the issue description through GsonScenarioFieldHelper or the private
 * converters below, so unchanged fields become null and deleted fields keep their deleted flag
 * with no value. Labels are reduced to their names, and skill distributions to their weight maps.
 * Each custom field is reduced to a single JSON value by checking its typed value slots in a fixed
 * order. toScenarioIssue goes the other way through the description's toSystemDescription, using
 * the item key and scenario type held by GsonScenarioEntity.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario;

import static com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario.GsonScenarioFieldHelper.gsonScenarioField;
import static com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario.GsonScenarioFieldHelper.gsonScenarioFieldList;

import com.atlassian.rm.common.basics.gson.entities.GsonHashMap;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.rest.entities.GsonArrayList;
import com.atlassian.rm.jpo.basics.issue.EstimateDistribution;
import com.atlassian.rm.jpo.core.customfields.CustomFieldValueTransformer;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.atlassian.rm.jpo.core.scenario.issue.customfield.data.ScenarioIssueCustomField;
import com.atlassian.rm.jpo.core.scenario.issue.data.DefaultScenarioIssue;
import com.atlassian.rm.jpo.core.scenario.issue.data.ScenarioIssue;
import com.atlassian.rm.jpo.core.scenario.issue.data.ScenarioIssueDescription;
import com.atlassian.rm.jpo.core.scenario.issue.labels.data.ScenarioIssueLabel;
import com.atlassian.rm.jpo.rest.service.common.GsonScenarioField;
import com.atlassian.rm.jpo.rest.service.scenario.issue.GsonScenarioIssueDescription;
import com.atlassian.rm.jpo.rest.service.scenario.issue.GsonScenarioIssueDescriptionBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class GsonScenarioIssue extends GsonScenarioEntity {

    /**
     * Issue id copied as is from the scenario issue and handed back to DefaultScenarioIssue.create
     * on import.
     */
    @Expose
    private long id;
    /**
     * Holds only the changes: a field that was left unchanged is null in this description.
     */
    @Expose
    private GsonScenarioIssueDescription description;

    public GsonScenarioIssue(final ScenarioIssue scenarioIssue) {
        super(scenarioIssue);

        this.id = scenarioIssue.getId();
        // The description must not be null, because buildDescription calls its getters straight
        // away.
        this.description = buildDescription(scenarioIssue.getDescription());
    }

    /**
     * Each setter receives null for a field that is unchanged, so only changes, deletions among
     * them, travel in the export.
     */
    private GsonScenarioIssueDescription buildDescription(final ScenarioIssueDescription description) {
        GsonScenarioIssueDescriptionBuilder builder = GsonScenarioIssueDescriptionBuilder.builder();

        builder.setSummary(gsonScenarioField(description.getSummary()));
        builder.setDescription(gsonScenarioField(description.getDescription()));
        builder.setTimeEstimate(gsonScenarioField(description.getTimeEstimate()));
        builder.setStoryPoints(gsonScenarioField(description.getStoryPointsEstimate()));
        builder.setTeam(gsonScenarioField(description.getTeamKey()));
        builder.setParent(gsonScenarioField(description.getParentId()));
        builder.setLaterRelease(gsonScenarioField(description.getLaterRelease()));
        builder.setVersionId(gsonScenarioField(description.getVersionId()));
        builder.setProject(gsonScenarioField(description.getProjectId()));
        builder.setType(gsonScenarioField(description.getTypeId()));
        builder.setStatus(gsonScenarioField(description.getStatusId()));
        builder.setTheme(gsonScenarioField(description.getThemeId()));
        builder.setSprint(gsonScenarioField(description.getSprintId()));
        builder.setEarliestStart(gsonScenarioField(description.getEarliestStart()));
        builder.setOriginalTimeEstimate(gsonScenarioField(description.getOriginalTimeEstimate()));
        builder.setOriginalStoryPoints(gsonScenarioField(description.getOriginalStoryPointsEstimate()));
        builder.setBaselineStart(gsonScenarioField(description.getBaselineStart()));
        builder.setBaselineEnd(gsonScenarioField(description.getBaselineEnd()));
        builder.setDueDate(gsonScenarioField(description.getDueDate()));
        builder.setCreated(gsonScenarioField(description.getCreated()));
        builder.setAssignee(gsonScenarioField(description.getAssigneeId()));
        builder.setPriority(gsonScenarioField(description.getPriorityId()));
        // Resources and components use the list variant, so an empty collection is exported as
        // null rather than as an empty array.
        builder.setResources(gsonScenarioFieldList(description.getResources()));
        // Labels need their own converter because only the label names are exported, not the label
        // objects.
        builder.setLabels(gsonScenarioFieldLabels(description.getLabels()));
        builder.setComponents(gsonScenarioFieldList(description.getComponents()));
        // The current and original skill distributions go through the same converter, each keeping
        // its own deleted flag.
        builder.setDistribution(gsonScenarioEstimateDistribution(description.getSkillDistribution()));
        builder.setOriginalDistribution(gsonScenarioEstimateDistribution(description.getOriginalSkillDistribution()));

        // custom fields
        builder.setCustomFields(gsonScenarioCustomFields(description.getCustomFields()));

        return builder.build();
    }

    @Nullable
    private static GsonScenarioField<GsonArrayList<String>> gsonScenarioFieldLabels(final ScenarioField<List<ScenarioIssueLabel>> labelsField) {
        // Same rule as the helper: a null or unchanged field yields null, so the setter receives
        // nothing.
        if (labelsField == null || labelsField.isUnchanged()) {
            return null;
        }

        // return final field as null instead of empty list
        final GsonArrayList<String> gsonLabels = new GsonArrayList<>();
        if (labelsField.getValue().isPresent()) {
            // Only the names are kept, in the list's order; for example, labels named "ui" and
            // "backend" export as ["ui", "backend"].
            gsonLabels.addAll(labelsField.getValue().get().stream().map(ScenarioIssueLabel::getLabelName).toList());
        }
        // An empty name list becomes null, so only the deleted flag tells a cleared field apart
        // from a deletion.
        return new GsonScenarioField<>(gsonLabels.isEmpty() ? null : gsonLabels, labelsField.isDeleted());
    }

    @Nullable
    private static GsonScenarioField<Map<String, Double>> gsonScenarioEstimateDistribution(final ScenarioField<EstimateDistribution> distributionField) {
        if (distributionField == null || distributionField.isUnchanged()) {
            return null;
        }

        // Stays null when the field has no value, as for a deleted distribution.
        Map<String, Double> distributionMap = null;
        if (distributionField.getValue().isPresent()) {
            // The map is used as getSkillWeights returns it, with skills as keys and weights as
            // values.
            distributionMap = distributionField.getValue().get().getSkillWeights();
        }

        return new GsonScenarioField<>(distributionMap, distributionField.isDeleted());
    }

    @Nullable
    private static GsonHashMap<Long, GsonScenarioField<JsonElement>> gsonScenarioCustomFields(final Map<Long, ScenarioField<ScenarioIssueCustomField>> customFieldsMap) {
        // There is no unchanged check here: every entry in the map is exported with its converted
        // value and its deleted flag, and only a null or empty map yields null.
        if (customFieldsMap == null || customFieldsMap.isEmpty()) {
            return null;
        }

        // return final map as null instead of empty one
        Map<Long, GsonScenarioField<JsonElement>> gsonCustomFields = customFieldsMap.entrySet().stream()
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        customField -> new GsonScenarioField<>(
                                convertCustomFieldToJsonElement(customField.getValue()),
                                customField.getValue().isDeleted())));
        return GsonHashMap.newGsonHashMap(gsonCustomFields);
    }

    @Nullable
    private static JsonElement convertCustomFieldToJsonElement(final ScenarioField<ScenarioIssueCustomField> customFieldField) {
        // A field with no value, such as a deleted one, converts to JSON null.
        if (customFieldField.getValue().isEmpty()) {
            return null;
        }

        var customField = customFieldField.getValue().get();
        // The slots are tried in a fixed order, string then text, long, double and multi-string,
        // and the first slot with a value wins; for example, a field whose only present value is
        // the long 5 becomes the JSON number 5.
        if (customField.getStringValue() != null && customField.getStringValue().getValue().isPresent()) {
            return new JsonPrimitive(customField.getStringValue().getValue().get());
        }

        if (customField.getTextValue() != null && customField.getTextValue().getValue().isPresent()) {
            return new JsonPrimitive(customField.getTextValue().getValue().get());
        }

        if (customField.getLongValue() != null && customField.getLongValue().getValue().isPresent()) {
            return new JsonPrimitive(customField.getLongValue().getValue().get());
        }

        if (customField.getDoubleValue() != null && customField.getDoubleValue().getValue().isPresent()) {
            return new JsonPrimitive(customField.getDoubleValue().getValue().get());
        }

        if (customField.getMultiStringValue() != null && customField.getMultiStringValue().getValue().isPresent()) {
            List<String> multiValue = customField.getMultiStringValue().getValue().get();
            // An empty multi-string list falls through to null, the same as having no value at
            // all.
            if (!multiValue.isEmpty()) {
                JsonArray jsonArray = new JsonArray();
                for (String value : multiValue) {
                    jsonArray.add(new JsonPrimitive(value));
                }
                return jsonArray;
            }
        }

        // None of the typed slots held a value.
        return null;
    }

    public long getId() {
        return id;
    }

    public GsonScenarioIssueDescription getDescription() {
        return description;
    }

    /**
     * The transformer is passed to the description so that it can turn the exported custom-field
     * JSON back into system values; validation failures propagate as DataValidationException.
     */
    public ScenarioIssue toScenarioIssue(
            final CustomFieldValueTransformer customFieldValueTransformer)
            throws DataValidationException {

        ScenarioIssueDescription scenarioIssueDescription = description.toSystemDescription(customFieldValueTransformer);
        // The item key and scenario type come from GsonScenarioEntity, and the id comes from this
        // object.
        return DefaultScenarioIssue.create(getId(), getItemKey(), getScenarioType(), scenarioIssueDescription);
    }
}
