/*
 * Fills in an issue description field by field and hands out separate copies. It owns one
 * DefaultIssueDescription that the setters write directly, and build() copies it through the copy
 * constructor, so later setter calls don't change descriptions already built. Setters return the
 * builder for chaining and can be called in any order and any number of times; the last value set
 * wins.
 */
package com.atlassian.rm.jpo.core.issue.data;

import com.atlassian.rm.common.basics.ValueField;
import com.atlassian.rm.jpo.basics.issue.EstimateDistribution;
import com.atlassian.rm.jpo.basics.issue.IssueCustomField;
import com.atlassian.rm.jpo.basics.issue.IssueDescription;
import com.atlassian.rm.jpo.basics.issuelink.SimpleIssueLink;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the values of an issue in a plan; each build() gives a description of the values set so far.
 */
public class DefaultIssueDescriptionBuilder
{
    /**
     * The working description; it is never returned itself, only copied by build().
     */
    private final DefaultIssueDescription values;

    /**
     * Starts with every field undefined and no custom fields.
     */
    public DefaultIssueDescriptionBuilder()
    {
        values = new DefaultIssueDescription();
    }

    /**
     * Starts from an existing description, for example to change a few fields of one already
     * loaded: fields not set afterwards keep the source's values. The custom field list is copied,
     * and setters write only to the new working description, so nothing here changes the source.
     */
    public DefaultIssueDescriptionBuilder(final IssueDescription description)
    {
        values = new DefaultIssueDescription(description);
    }

    /**
     * Like every ValueField setter, this takes any ValueField, an undefined one included, which
     * sets the field back to undefined; no value is checked.
     */
    public DefaultIssueDescriptionBuilder setTypeId(final ValueField<Long> value)
    {
        values.typeId = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setProjectId(final ValueField<Long> value)
    {
        values.projectId = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setStatus(final ValueField<String> value)
    {
        values.status = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setCreated(final ValueField<Long> value)
    {
        values.created = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setAssignee(final ValueField<String> value)
    {
        values.assignee = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setSummary(final ValueField<String> value)
    {
        values.summary = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setDescription(final ValueField<String> value)
    {
        values.description = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setPriority(final ValueField<String> value)
    {
        values.priority = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setLexoRank(final ValueField<String> value)
    {
        values.lexoRank = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setParent(final ValueField<String> value)
    {
        values.parent = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setTimeEstimate(final ValueField<Long> value)
    {
        values.timeEstimate = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setOriginalTimeEstimate(final ValueField<Long> value)
    {
        values.originalTimeEstimate = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setTimeSpent(final ValueField<Long> value)
    {
        values.timeSpent = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setStoryPoints(final ValueField<Double> value)
    {
        values.storyPoints = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setOriginalStoryPoints(final ValueField<Double> value)
    {
        values.originalStoryPoints = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setDueDate(final ValueField<Long> value)
    {
        values.dueDate = value;
        return this;
    }

    /**
     * Components take List<Long> while fixVersions and labels take List<String>, matching the
     * description's fields.
     */
    public DefaultIssueDescriptionBuilder setComponents(final ValueField<List<Long>> value)
    {
        values.components = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setFixVersions(final ValueField<List<String>> value)
    {
        values.fixVersions = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setLabels(final ValueField<List<String>> value)
    {
        values.labels = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setSprint(final ValueField<String> value)
    {
        values.sprint = value;
        return this;
    }

    /**
     * These links go inside the description; DefaultIssue keeps a separate link list of its own.
     */
    public DefaultIssueDescriptionBuilder setIssueLinks(final ValueField<List<SimpleIssueLink>> value)
    {
        values.issueLinks = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setTeamKey(final ValueField<String> value)
    {
        values.teamKey = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setResources(final ValueField<List<String>> value)
    {
        values.resources = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setBaselineStart(final ValueField<Long> value)
    {
        values.baselineStart = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setBaselineEnd(final ValueField<Long> value)
    {
        values.baselineEnd = value;
        return this;
    }

    /**
     * On the description, this field is read through isLaterRelease.
     */
    public DefaultIssueDescriptionBuilder setLaterRelease(final ValueField<Boolean> value)
    {
        values.laterRelease = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setEarliestStart(final ValueField<Long> value)
    {
        values.earliestStart = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setExcluded(final ValueField<Boolean> value)
    {
        values.excluded = value;
        return this;
    }

    /**
     * Unlike the other setters, this takes a plain list and copies it, so the caller can go on
     * changing its own list; build() copies it again. Passing null fails in the ArrayList
     * constructor with a NullPointerException.
     */
    public DefaultIssueDescriptionBuilder setCustomFields(final List<IssueCustomField> customFields)
    {
        values.customFields = new ArrayList<>(customFields);
        return this;
    }

    /**
     * This and setOriginalDistribution write estimateDistribution and
     * originalEstimateDistribution; the setter names leave out the word Estimate.
     */
    public DefaultIssueDescriptionBuilder setDistribution(final ValueField<EstimateDistribution> value)
    {
        values.estimateDistribution = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setOriginalDistribution(final ValueField<EstimateDistribution> value)
    {
        values.originalEstimateDistribution = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setCompletedSprints(final ValueField<List<String>> value)
    {
        values.completedSprints = value;
        return this;
    }

    public DefaultIssueDescriptionBuilder setThemes(final ValueField<List<String>> value)
    {
        values.themes = value;
        return this;
    }

    /**
     * Each call returns a new description. For example: set summary, build A, set summary again,
     * build B; A keeps the first summary and B has the second. The ValueField objects are shared
     * between the builder and its results, but each result gets its own custom field list.
     */
    public DefaultIssueDescription build()
    {
        return new DefaultIssueDescription(values);
    }
}
