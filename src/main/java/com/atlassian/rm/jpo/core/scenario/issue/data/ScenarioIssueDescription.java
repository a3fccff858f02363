/*
 * Collects, for one issue, one ScenarioField per planning field plus a map of custom fields;
 * ScenarioIssueRow's default getters read it. Each setter replaces one whole ScenarioField and
 * returns this, so a description is built by chaining setters on a fresh instance. Nothing is
 * copied or validated, and the object stays mutable after it is shared with rows. A null passed to
 * any setter is stored, and it later makes the matching ScenarioIssueRow getter throw
 * NullPointerException.
 */
package com.atlassian.rm.jpo.core.scenario.issue.data;

import com.atlassian.rm.jpo.basics.issue.EstimateDistribution;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.atlassian.rm.jpo.core.scenario.issue.customfield.data.ScenarioIssueCustomField;
import com.atlassian.rm.jpo.core.scenario.issue.labels.data.ScenarioIssueLabel;

import java.util.List;
import java.util.Map;

/**
 * What a scenario changes of an issue, field by field; every field is unchanged until set.
 */
public class ScenarioIssueDescription
{
    /**
     * Each field starts from ScenarioField.createUnchanged(), so a description built with no
     * setters reports every field as unchanged through ScenarioIssueRow. Summary is what
     * ScenarioIssueRow exposes as the title.
     */
    private ScenarioField<String> summary = ScenarioField.createUnchanged();
    private ScenarioField<String> description = ScenarioField.createUnchanged();
    /**
     * timeEstimate is a Long and storyPointsEstimate a Double, and each has an original
     * counterpart further down. Setting one leaves its original untouched, because every field is
     * held independently.
     */
    private ScenarioField<Long> timeEstimate = ScenarioField.createUnchanged();
    private ScenarioField<Double> storyPointsEstimate = ScenarioField.createUnchanged();
    private ScenarioField<String> teamKey = ScenarioField.createUnchanged();
    private ScenarioField<String> parentId = ScenarioField.createUnchanged();
    private ScenarioField<String> versionId = ScenarioField.createUnchanged();
    private ScenarioField<Long> projectId = ScenarioField.createUnchanged();
    private ScenarioField<Long> typeId = ScenarioField.createUnchanged();
    private ScenarioField<String> statusId = ScenarioField.createUnchanged();
    private ScenarioField<Boolean> laterRelease = ScenarioField.createUnchanged();
    private ScenarioField<String> themeId = ScenarioField.createUnchanged();
    private ScenarioField<String> sprintId = ScenarioField.createUnchanged();
    private ScenarioField<Long> earliestStart = ScenarioField.createUnchanged();
    private ScenarioField<Long> originalTimeEstimate = ScenarioField.createUnchanged();
    private ScenarioField<Double> originalStoryPointsEstimate = ScenarioField.createUnchanged();
    /**
     * ScenarioIssueRow exposes baselineStart as getBaselineEarliestStart, not under its own name.
     */
    private ScenarioField<Long> baselineStart = ScenarioField.createUnchanged();
    private ScenarioField<Long> baselineEnd = ScenarioField.createUnchanged();
    private ScenarioField<Long> dueDate = ScenarioField.createUnchanged();
    /**
     * created is the one field whose changed flag ScenarioIssueRow does not expose; its value is
     * read through getCreated alone.
     */
    private ScenarioField<Long> created = ScenarioField.createUnchanged();
    private ScenarioField<String> assigneeId = ScenarioField.createUnchanged();
    private ScenarioField<String> priorityId = ScenarioField.createUnchanged();
    /**
     * ScenarioIssueRow reads the three list fields with an empty list in place of an absent value.
     */
    private ScenarioField<List<String>> resources = ScenarioField.createUnchanged();
    private ScenarioField<List<ScenarioIssueLabel>> labels = ScenarioField.createUnchanged();
    private ScenarioField<List<Long>> components = ScenarioField.createUnchanged();
    /**
     * ScenarioIssueRow exposes the two distribution fields as getDistribution and
     * getOriginalDistribution.
     */
    private ScenarioField<EstimateDistribution> skillDistribution = ScenarioField.createUnchanged();
    private ScenarioField<EstimateDistribution> originalSkillDistribution = ScenarioField.createUnchanged();
    /**
     * Starts as Map.of(), which is immutable, so custom fields cannot be put into the default map;
     * callers must pass a whole map through setCustomFields instead. The keys are Long values
     * alongside the getCustomFieldId in each record, but nothing here checks that the two agree.
     */
    private Map<Long, ScenarioField<ScenarioIssueCustomField>> customFields = Map.of();

    public ScenarioField<String> getSummary()
    {
        return summary;
    }

    /**
     * Replaces the field and returns this same instance, so chained calls such as new
     * ScenarioIssueDescription().setSummary(a).setStatusId(b) all land on one object; every setter
     * below follows this pattern. Passing ScenarioField.createUnchanged() puts the field back to
     * unchanged.
     */
    public ScenarioIssueDescription setSummary(final ScenarioField<String> summary)
    {
        this.summary = summary;
        return this;
    }

    /**
     * Returns the String field named description, not the whole ScenarioIssueDescription that
     * ScenarioIssue.getDescription returns.
     */
    public ScenarioField<String> getDescription()
    {
        return description;
    }

    public ScenarioIssueDescription setDescription(final ScenarioField<String> description)
    {
        this.description = description;
        return this;
    }

    public ScenarioField<Long> getTimeEstimate()
    {
        return timeEstimate;
    }

    public ScenarioIssueDescription setTimeEstimate(final ScenarioField<Long> timeEstimate)
    {
        this.timeEstimate = timeEstimate;
        return this;
    }

    public ScenarioField<Double> getStoryPointsEstimate()
    {
        return storyPointsEstimate;
    }

    public ScenarioIssueDescription setStoryPointsEstimate(final ScenarioField<Double> storyPointsEstimate)
    {
        this.storyPointsEstimate = storyPointsEstimate;
        return this;
    }

    public ScenarioField<String> getTeamKey()
    {
        return teamKey;
    }

    public ScenarioIssueDescription setTeamKey(final ScenarioField<String> teamKey)
    {
        this.teamKey = teamKey;
        return this;
    }

    public ScenarioField<String> getParentId()
    {
        return parentId;
    }

    public ScenarioIssueDescription setParentId(final ScenarioField<String> parentId)
    {
        this.parentId = parentId;
        return this;
    }

    public ScenarioField<String> getVersionId()
    {
        return versionId;
    }

    public ScenarioIssueDescription setVersionId(final ScenarioField<String> versionId)
    {
        this.versionId = versionId;
        return this;
    }

    public ScenarioField<Long> getProjectId()
    {
        return projectId;
    }

    public ScenarioIssueDescription setProjectId(final ScenarioField<Long> projectId)
    {
        this.projectId = projectId;
        return this;
    }

    public ScenarioField<Long> getTypeId()
    {
        return typeId;
    }

    public ScenarioIssueDescription setTypeId(final ScenarioField<Long> typeId)
    {
        this.typeId = typeId;
        return this;
    }

    public ScenarioField<String> getStatusId()
    {
        return statusId;
    }

    public ScenarioIssueDescription setStatusId(final ScenarioField<String> statusId)
    {
        this.statusId = statusId;
        return this;
    }

    public ScenarioField<Boolean> getLaterRelease()
    {
        return laterRelease;
    }

    /**
     * This is the only Boolean field. ScenarioIssueRow passes its Optional value through as is, so
     * absent, true and false are three distinct results.
     */
    public ScenarioIssueDescription setLaterRelease(final ScenarioField<Boolean> laterRelease)
    {
        this.laterRelease = laterRelease;
        return this;
    }

    public ScenarioField<String> getThemeId()
    {
        return themeId;
    }

    public ScenarioIssueDescription setThemeId(final ScenarioField<String> themeId)
    {
        this.themeId = themeId;
        return this;
    }

    public ScenarioField<String> getSprintId()
    {
        return sprintId;
    }

    public ScenarioIssueDescription setSprintId(final ScenarioField<String> sprintId)
    {
        this.sprintId = sprintId;
        return this;
    }

    public ScenarioField<Long> getEarliestStart()
    {
        return earliestStart;
    }

    public ScenarioIssueDescription setEarliestStart(final ScenarioField<Long> earliestStart)
    {
        this.earliestStart = earliestStart;
        return this;
    }

    public ScenarioField<Long> getOriginalTimeEstimate()
    {
        return originalTimeEstimate;
    }

    public ScenarioIssueDescription setOriginalTimeEstimate(final ScenarioField<Long> originalTimeEstimate)
    {
        this.originalTimeEstimate = originalTimeEstimate;
        return this;
    }

    public ScenarioField<Double> getOriginalStoryPointsEstimate()
    {
        return originalStoryPointsEstimate;
    }

    public ScenarioIssueDescription setOriginalStoryPointsEstimate(final ScenarioField<Double> originalStoryPointsEstimate)
    {
        this.originalStoryPointsEstimate = originalStoryPointsEstimate;
        return this;
    }

    public ScenarioField<Long> getBaselineStart()
    {
        return baselineStart;
    }

    /**
     * Setting this changes what ScenarioIssueRow returns from both getBaselineEarliestStart and
     * isBaselineEarliestStartChanged.
     */
    public ScenarioIssueDescription setBaselineStart(final ScenarioField<Long> baselineStart)
    {
        this.baselineStart = baselineStart;
        return this;
    }

    public ScenarioField<Long> getBaselineEnd()
    {
        return baselineEnd;
    }

    public ScenarioIssueDescription setBaselineEnd(final ScenarioField<Long> baselineEnd)
    {
        this.baselineEnd = baselineEnd;
        return this;
    }

    public ScenarioField<Long> getDueDate()
    {
        return dueDate;
    }

    public ScenarioIssueDescription setDueDate(final ScenarioField<Long> dueDate)
    {
        this.dueDate = dueDate;
        return this;
    }

    public ScenarioField<Long> getCreated()
    {
        return created;
    }

    /**
     * created can be set like any other field, though ScenarioIssueRow offers no changed check for
     * it.
     */
    public ScenarioIssueDescription setCreated(final ScenarioField<Long> created)
    {
        this.created = created;
        return this;
    }

    public ScenarioField<String> getAssigneeId()
    {
        return assigneeId;
    }

    public ScenarioIssueDescription setAssigneeId(final ScenarioField<String> assigneeId)
    {
        this.assigneeId = assigneeId;
        return this;
    }

    public ScenarioField<String> getPriorityId()
    {
        return priorityId;
    }

    public ScenarioIssueDescription setPriorityId(final ScenarioField<String> priorityId)
    {
        this.priorityId = priorityId;
        return this;
    }

    public ScenarioField<List<String>> getResources()
    {
        return resources;
    }

    /**
     * The list is stored by reference, so later changes the caller makes to a mutable list show
     * through getResources on every row sharing this description. The same holds for setLabels and
     * setComponents.
     */
    public ScenarioIssueDescription setResources(final ScenarioField<List<String>> resources)
    {
        this.resources = resources;
        return this;
    }

    public ScenarioField<List<ScenarioIssueLabel>> getLabels()
    {
        return labels;
    }

    public ScenarioIssueDescription setLabels(final ScenarioField<List<ScenarioIssueLabel>> labels)
    {
        this.labels = labels;
        return this;
    }

    public ScenarioField<List<Long>> getComponents()
    {
        return components;
    }

    public ScenarioIssueDescription setComponents(final ScenarioField<List<Long>> components)
    {
        this.components = components;
        return this;
    }

    public ScenarioField<EstimateDistribution> getSkillDistribution()
    {
        return skillDistribution;
    }

    /**
     * This is what ScenarioIssueRow.getDistribution and isDistributionChanged read.
     */
    public ScenarioIssueDescription setSkillDistribution(final ScenarioField<EstimateDistribution> skillDistribution)
    {
        this.skillDistribution = skillDistribution;
        return this;
    }

    public ScenarioField<EstimateDistribution> getOriginalSkillDistribution()
    {
        return originalSkillDistribution;
    }

    public ScenarioIssueDescription setOriginalSkillDistribution(final ScenarioField<EstimateDistribution> originalSkillDistribution)
    {
        this.originalSkillDistribution = originalSkillDistribution;
        return this;
    }

    /**
     * Returns the stored map itself, so a caller holding a mutable map it passed in can still
     * change what ScenarioIssueRow.getCustomFields returns.
     */
    public Map<Long, ScenarioField<ScenarioIssueCustomField>> getCustomFields()
    {
        return customFields;
    }

    /**
     * Replaces the whole map; entries whose ScenarioField has no value are kept here but dropped
     * by ScenarioIssueRow.getCustomFields.
     */
    public ScenarioIssueDescription setCustomFields(final Map<Long, ScenarioField<ScenarioIssueCustomField>> customFields)
    {
        this.customFields = customFields;
        return this;
    }
}
