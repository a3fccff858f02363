/*
 * Holds the values wanted for one issue as ValueField wrappers, plus a list of custom fields, set
 * through chained setters. Every field starts undefined, so a fresh instance asks for no change at
 * all, and a caller sets only the fields it means to touch. The id is fixed at construction, while
 * every other field can be replaced any number of times before the issue service reads it.
 */
package com.atlassian.rm.jpo.env.issues;

import com.atlassian.rm.common.basics.ValueField;
import com.atlassian.rm.jpo.env.customfields.GenericCustomField;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * An issue to create in the host or the changes to make to one: a field left undefined is not given, one defined
 * without value is cleared. Times are in milliseconds.
 */
public class EnvironmentIssue
{
    /**
     * Set once in the constructor and never replaced, unlike the fields below, so one instance
     * cannot switch between a create and an update.
     */
    private final Optional<Long> id;
    /**
     * Each field starts as an undefined ValueField rather than null, so a getter returns null only
     * if a setter was given null. Setters replace the whole wrapper, not the value inside it.
     */
    private ValueField<Long> typeId = ValueField.createUndefined();
    private ValueField<Long> parentId = ValueField.createUndefined();
    private ValueField<Long> projectId = ValueField.createUndefined();
    /**
     * Component ids are held as numbers, like the type, parent and project ids, while the
     * priority, status and sprint ids below are held as strings.
     */
    private ValueField<List<Long>> components = ValueField.createUndefined();
    private ValueField<String> summary = ValueField.createUndefined();
    private ValueField<String> description = ValueField.createUndefined();
    private ValueField<String> priorityId = ValueField.createUndefined();
    private ValueField<String> statusId = ValueField.createUndefined();
    private ValueField<Long> timeEstimate = ValueField.createUndefined();
    private ValueField<Long> originalTimeEstimate = ValueField.createUndefined();
    private ValueField<Long> dueDate = ValueField.createUndefined();
    /**
     * Version ids are held as strings. JiraIssueVersionUtil.combineRelevantVersions turns such
     * strings into numbers with Long.valueOf, which throws NumberFormatException for text such as
     * "v1".
     */
    private ValueField<List<String>> fixVersions = ValueField.createUndefined();
    /**
     * A Double, so fractional estimates such as 0.5 are kept.
     */
    private ValueField<Double> storyPoints = ValueField.createUndefined();
    private ValueField<String> sprintId = ValueField.createUndefined();
    private ValueField<String> teamKey = ValueField.createUndefined();
    private ValueField<List<String>> labels = ValueField.createUndefined();
    /**
     * Starts empty and has no setter, so custom fields are added through the list that
     * getCustomFields returns.
     */
    private final List<GenericCustomField> customFields = new ArrayList<>();

    /**
     * An issue to create has no id.
     */
    public EnvironmentIssue(final Optional<Long> id)
    {
        this.id = id;
    }

    public Optional<Long> getId()
    {
        return id;
    }

    public ValueField<Long> getTypeId()
    {
        return typeId;
    }

    /**
     * Returns this so calls chain, for example new
     * EnvironmentIssue(Optional.empty()).setTypeId(...).setSummary(...). Passing an undefined
     * ValueField puts the field back to "not given".
     */
    public EnvironmentIssue setTypeId(final ValueField<Long> typeId)
    {
        this.typeId = typeId;
        return this;
    }

    public ValueField<Long> getParentId()
    {
        return parentId;
    }

    public EnvironmentIssue setParentId(final ValueField<Long> parentId)
    {
        this.parentId = parentId;
        return this;
    }

    public ValueField<Long> getProjectId()
    {
        return projectId;
    }

    public EnvironmentIssue setProjectId(final ValueField<Long> projectId)
    {
        this.projectId = projectId;
        return this;
    }

    public ValueField<List<Long>> getComponents()
    {
        return components;
    }

    public EnvironmentIssue setComponents(final ValueField<List<Long>> components)
    {
        this.components = components;
        return this;
    }

    public ValueField<String> getSummary()
    {
        return summary;
    }

    public EnvironmentIssue setSummary(final ValueField<String> summary)
    {
        this.summary = summary;
        return this;
    }

    public ValueField<String> getDescription()
    {
        return description;
    }

    public EnvironmentIssue setDescription(final ValueField<String> description)
    {
        this.description = description;
        return this;
    }

    public ValueField<String> getPriorityId()
    {
        return priorityId;
    }

    public EnvironmentIssue setPriorityId(final ValueField<String> priorityId)
    {
        this.priorityId = priorityId;
        return this;
    }

    public ValueField<String> getStatusId()
    {
        return statusId;
    }

    public EnvironmentIssue setStatusId(final ValueField<String> statusId)
    {
        this.statusId = statusId;
        return this;
    }

    public ValueField<Long> getTimeEstimate()
    {
        return timeEstimate;
    }

    public EnvironmentIssue setTimeEstimate(final ValueField<Long> timeEstimate)
    {
        this.timeEstimate = timeEstimate;
        return this;
    }

    public ValueField<Long> getOriginalTimeEstimate()
    {
        return originalTimeEstimate;
    }

    public EnvironmentIssue setOriginalTimeEstimate(final ValueField<Long> originalTimeEstimate)
    {
        this.originalTimeEstimate = originalTimeEstimate;
        return this;
    }

    public ValueField<Long> getDueDate()
    {
        return dueDate;
    }

    public EnvironmentIssue setDueDate(final ValueField<Long> dueDate)
    {
        this.dueDate = dueDate;
        return this;
    }

    public ValueField<List<String>> getFixVersions()
    {
        return fixVersions;
    }

    public EnvironmentIssue setFixVersions(final ValueField<List<String>> fixVersions)
    {
        this.fixVersions = fixVersions;
        return this;
    }

    public ValueField<Double> getStoryPoints()
    {
        return storyPoints;
    }

    public EnvironmentIssue setStoryPoints(final ValueField<Double> storyPoints)
    {
        this.storyPoints = storyPoints;
        return this;
    }

    public ValueField<String> getSprintId()
    {
        return sprintId;
    }

    public EnvironmentIssue setSprintId(final ValueField<String> sprintId)
    {
        this.sprintId = sprintId;
        return this;
    }

    public ValueField<String> getTeamKey()
    {
        return teamKey;
    }

    public EnvironmentIssue setTeamKey(final ValueField<String> teamKey)
    {
        this.teamKey = teamKey;
        return this;
    }

    public ValueField<List<String>> getLabels()
    {
        return labels;
    }

    public EnvironmentIssue setLabels(final ValueField<List<String>> labels)
    {
        this.labels = labels;
        return this;
    }

    /**
     * Returns the live list, not a copy, so entries added or removed through it change this issue.
     */
    public List<GenericCustomField> getCustomFields()
    {
        return customFields;
    }
}
