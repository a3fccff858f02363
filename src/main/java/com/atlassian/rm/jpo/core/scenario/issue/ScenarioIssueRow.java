/*
 * Exposes one scenario issue row field by field, on top of the ScenarioIssueDescription that an
 * implementation returns from getFields. An implementation supplies only the identity getters and
 * getFields. Every default method calls getFields afresh and reads one ScenarioField from it, so a
 * row always reflects the description's current contents, including setters called on it after the
 * row was built. Each field gets a pair of methods: one returns its value, unwrapped from the
 * field's Optional, and one says whether the scenario changed it. getFields must never return
 * null, because every default method dereferences it at once.
 */
package com.atlassian.rm.jpo.core.scenario.issue;

import com.atlassian.rm.jpo.basics.issue.EstimateDistribution;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.issue.customfield.data.ScenarioIssueCustomField;
import com.atlassian.rm.jpo.core.scenario.issue.data.ScenarioIssueDescription;
import com.atlassian.rm.jpo.core.scenario.issue.labels.data.ScenarioIssueLabel;

import java.util.List;
import java.util.Optional;

/**
 * A row of a scenario's issue changes as the scenario's index takes it: each field's value and whether the scenario
 * changed it.
 */
public interface ScenarioIssueRow
{
    String getId();

    String getItemKey();

    String getCombinedKey();

    ScenarioType getScenarioType();

    /**
     * Every default method below goes through this call; a row's field values live only in the
     * returned description, never in the row itself.
     */
    ScenarioIssueDescription getFields();

    /**
     * The title is read from the description's summary field; there is no separate title field.
     */
    default Optional<String> getTitle()
    {
        return getFields().getSummary().getValue();
    }

    default boolean isTitleChanged()
    {
        return getFields().getSummary().isChanged();
    }

    default Optional<String> getDescription()
    {
        return getFields().getDescription().getValue();
    }

    default boolean isDescriptionChanged()
    {
        return getFields().getDescription().isChanged();
    }

    default Optional<Long> getTimeEstimate()
    {
        return getFields().getTimeEstimate().getValue();
    }

    default boolean isTimeEstimateChanged()
    {
        return getFields().getTimeEstimate().isChanged();
    }

    default Optional<Double> getStoryPointsEstimate()
    {
        return getFields().getStoryPointsEstimate().getValue();
    }

    default boolean isStoryPointsEstimateChanged()
    {
        return getFields().getStoryPointsEstimate().isChanged();
    }

    default Optional<String> getTeamKey()
    {
        return getFields().getTeamKey().getValue();
    }

    default boolean isTeamKeyChanged()
    {
        return getFields().getTeamKey().isChanged();
    }

    default Optional<String> getParentId()
    {
        return getFields().getParentId().getValue();
    }

    default boolean isParentIdChanged()
    {
        return getFields().getParentId().isChanged();
    }

    default Optional<String> getVersionId()
    {
        return getFields().getVersionId().getValue();
    }

    default boolean isVersionIdChanged()
    {
        return getFields().getVersionId().isChanged();
    }

    default Optional<Long> getProjectId()
    {
        return getFields().getProjectId().getValue();
    }

    default boolean isProjectIdChanged()
    {
        return getFields().getProjectId().isChanged();
    }

    default Optional<Long> getTypeId()
    {
        return getFields().getTypeId().getValue();
    }

    default boolean isTypeIdChanged()
    {
        return getFields().getTypeId().isChanged();
    }

    default Optional<String> getStatusId()
    {
        return getFields().getStatusId().getValue();
    }

    default boolean isStatusIdChanged()
    {
        return getFields().getStatusId().isChanged();
    }

    default Optional<Boolean> getLaterRelease()
    {
        return getFields().getLaterRelease().getValue();
    }

    default boolean isLaterReleaseChanged()
    {
        return getFields().getLaterRelease().isChanged();
    }

    default Optional<String> getThemeId()
    {
        return getFields().getThemeId().getValue();
    }

    default boolean isThemeIdChanged()
    {
        return getFields().getThemeId().isChanged();
    }

    default Optional<String> getSprintId()
    {
        return getFields().getSprintId().getValue();
    }

    default boolean isSprintIdChanged()
    {
        return getFields().getSprintId().isChanged();
    }

    default Optional<Long> getEarliestStart()
    {
        return getFields().getEarliestStart().getValue();
    }

    default boolean isEarliestStartChanged()
    {
        return getFields().getEarliestStart().isChanged();
    }

    default Optional<Long> getOriginalTimeEstimate()
    {
        return getFields().getOriginalTimeEstimate().getValue();
    }

    default boolean isOriginalTimeEstimateChanged()
    {
        return getFields().getOriginalTimeEstimate().isChanged();
    }

    default Optional<Double> getOriginalStoryPointsEstimate()
    {
        return getFields().getOriginalStoryPointsEstimate().getValue();
    }

    default boolean isOriginalStoryPointsEstimateChanged()
    {
        return getFields().getOriginalStoryPointsEstimate().isChanged();
    }

    /**
     * Reads the description's baselineStart field, so setBaselineStart on the description is what
     * changes this value and its changed flag.
     */
    default Optional<Long> getBaselineEarliestStart()
    {
        return getFields().getBaselineStart().getValue();
    }

    default boolean isBaselineEarliestStartChanged()
    {
        return getFields().getBaselineStart().isChanged();
    }

    default Optional<Long> getBaselineEnd()
    {
        return getFields().getBaselineEnd().getValue();
    }

    default boolean isBaselineEndChanged()
    {
        return getFields().getBaselineEnd().isChanged();
    }

    default Optional<Long> getDueDate()
    {
        return getFields().getDueDate().getValue();
    }

    default boolean isDueDateChanged()
    {
        return getFields().getDueDate().isChanged();
    }

    default Optional<String> getAssigneeId()
    {
        return getFields().getAssigneeId().getValue();
    }

    default boolean isAssigneeIdChanged()
    {
        return getFields().getAssigneeId().isChanged();
    }

    default Optional<String> getPriorityId()
    {
        return getFields().getPriorityId().getValue();
    }

    default boolean isPriorityIdChanged()
    {
        return getFields().getPriorityId().isChanged();
    }

    /**
     * Unlike the other fields, created has no matching changed check here; to learn whether it
     * changed, read getFields().getCreated().isChanged() directly.
     */
    default Optional<Long> getCreated()
    {
        return getFields().getCreated().getValue();
    }

    /**
     * An absent value comes back as the immutable List.of(), so a field with no value and a field
     * holding an empty list look the same here; read getFields().getResources() to tell them
     * apart. The same holds for getComponents and getLabels.
     */
    default List<String> getResources()
    {
        return getFields().getResources().getValue().orElse(List.of());
    }

    default boolean isResourcesChanged()
    {
        return getFields().getResources().isChanged();
    }

    default List<Long> getComponents()
    {
        return getFields().getComponents().getValue().orElse(List.of());
    }

    default boolean isComponentsChanged()
    {
        return getFields().getComponents().isChanged();
    }

    default List<ScenarioIssueLabel> getLabels()
    {
        return getFields().getLabels().getValue().orElse(List.of());
    }

    default boolean isLabelsChanged()
    {
        return getFields().getLabels().isChanged();
    }

    /**
     * Distribution maps to the description's skillDistribution field, and getOriginalDistribution
     * below maps to originalSkillDistribution.
     */
    default Optional<EstimateDistribution> getDistribution()
    {
        return getFields().getSkillDistribution().getValue();
    }

    default boolean isDistributionChanged()
    {
        return getFields().getSkillDistribution().isChanged();
    }

    default Optional<EstimateDistribution> getOriginalDistribution()
    {
        return getFields().getOriginalSkillDistribution().getValue();
    }

    default boolean isOriginalDistributionChanged()
    {
        return getFields().getOriginalSkillDistribution().isChanged();
    }

    /**
     * Flattens the custom field map. Each entry's Optional value becomes a stream of zero or one
     * element, so fields without a value drop out. The map keys are lost too, which leaves
     * getCustomFieldId on each record as the only id. For example, entry 10 holding a value A and
     * entry 11 holding no value give [A]. Order follows the map's iteration order, which maps
     * built by Map.of do not fix, and Stream.toList returns an unmodifiable list. No changed flag
     * is offered for custom fields.
     */
    default List<ScenarioIssueCustomField> getCustomFields()
    {
        return getFields().getCustomFields().values().stream().flatMap(field -> field.getValue().stream()).toList();
    }
}
