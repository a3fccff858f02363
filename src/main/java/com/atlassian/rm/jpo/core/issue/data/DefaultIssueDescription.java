/*
 * Holds every value an issue in a plan can carry, each as a ValueField that starts from
 * ValueField.createUndefined(). The fields are package-private: DefaultIssueDescriptionBuilder
 * writes them directly, and the copy constructor makes a separate description for each build. The
 * getters return the stored ValueField objects unchanged. Custom fields are the one member held as
 * a plain list, and each copy gets a new one.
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
 * The values of an issue in a plan, made by DefaultIssueDescriptionBuilder.
 */
public final class DefaultIssueDescription implements IssueDescription
{
    /**
     * Package-private and not final so that the builder in this package can assign each field in
     * place; code outside the package sees them only through the getters.
     */
    ValueField<Long> typeId = ValueField.createUndefined();
    ValueField<Long> projectId = ValueField.createUndefined();
    ValueField<String> status = ValueField.createUndefined();
    ValueField<Long> created = ValueField.createUndefined();
    ValueField<String> assignee = ValueField.createUndefined();
    ValueField<String> summary = ValueField.createUndefined();
    ValueField<String> description = ValueField.createUndefined();
    ValueField<String> priority = ValueField.createUndefined();
    ValueField<String> lexoRank = ValueField.createUndefined();
    ValueField<String> parent = ValueField.createUndefined();
    ValueField<Long> timeEstimate = ValueField.createUndefined();
    ValueField<Long> originalTimeEstimate = ValueField.createUndefined();
    ValueField<Long> timeSpent = ValueField.createUndefined();
    ValueField<Double> storyPoints = ValueField.createUndefined();
    ValueField<Double> originalStoryPoints = ValueField.createUndefined();
    ValueField<Long> dueDate = ValueField.createUndefined();
    /**
     * Components hold Long values, while fixVersions, labels and resources hold String lists; the
     * builder's setters take the same types.
     */
    ValueField<List<Long>> components = ValueField.createUndefined();
    ValueField<List<String>> fixVersions = ValueField.createUndefined();
    ValueField<List<String>> labels = ValueField.createUndefined();
    ValueField<String> sprint = ValueField.createUndefined();
    /**
     * These links belong to the description itself, apart from the link list that DefaultIssue
     * keeps beside its two descriptions.
     */
    ValueField<List<SimpleIssueLink>> issueLinks = ValueField.createUndefined();
    ValueField<String> teamKey = ValueField.createUndefined();
    ValueField<List<String>> resources = ValueField.createUndefined();
    ValueField<Long> baselineStart = ValueField.createUndefined();
    ValueField<Long> baselineEnd = ValueField.createUndefined();
    ValueField<Boolean> laterRelease = ValueField.createUndefined();
    ValueField<Long> earliestStart = ValueField.createUndefined();
    ValueField<Boolean> excluded = ValueField.createUndefined();
    /**
     * The only member not wrapped in ValueField: having no custom fields means an empty list
     * rather than an undefined value.
     */
    List<IssueCustomField> customFields = new ArrayList<>();
    ValueField<EstimateDistribution> estimateDistribution = ValueField.createUndefined();
    ValueField<EstimateDistribution> originalEstimateDistribution = ValueField.createUndefined();
    ValueField<List<String>> completedSprints = ValueField.createUndefined();
    ValueField<List<String>> themes = ValueField.createUndefined();

    /**
     * Package-private: instances start here in the all-undefined state and are filled in by the
     * builder.
     */
    DefaultIssueDescription()
    {
    }

    /**
     * Copies field by field from any IssueDescription, not only this class. The copy refers to the
     * same ValueField objects that the source's getters return, while customFields gets a new
     * ArrayList, so adding to or removing from the copy's list leaves the source's list alone. For
     * example, if the builder sets typeId and then calls build twice, both results hold that same
     * typeId field, but each has its own custom field list.
     */
    DefaultIssueDescription(final IssueDescription other)
    {
        typeId = other.getTypeId();
        projectId = other.getProjectId();
        status = other.getStatus();
        created = other.getCreated();
        assignee = other.getAssignee();
        summary = other.getSummary();
        description = other.getDescription();
        priority = other.getPriority();
        lexoRank = other.getLexoRank();
        parent = other.getParent();
        timeEstimate = other.getTimeEstimate();
        originalTimeEstimate = other.getOriginalTimeEstimate();
        timeSpent = other.getTimeSpent();
        storyPoints = other.getStoryPoints();
        originalStoryPoints = other.getOriginalStoryPoints();
        dueDate = other.getDueDate();
        components = other.getComponents();
        fixVersions = other.getFixVersions();
        labels = other.getLabels();
        sprint = other.getSprint();
        issueLinks = other.getIssueLinks();
        teamKey = other.getTeamKey();
        resources = other.getResources();
        baselineStart = other.getBaselineStart();
        baselineEnd = other.getBaselineEnd();
        // Here the source's getter is isLaterRelease, not get-prefixed like the rest.
        laterRelease = other.isLaterRelease();
        earliestStart = other.getEarliestStart();
        excluded = other.getExcluded();
        // Only the list is new; the IssueCustomField elements in it are shared with the source.
        customFields = new ArrayList<>(other.getCustomFields());
        // Both distributions are copied like the other ValueFields; in the builder,
        // setDistribution and setOriginalDistribution write them.
        estimateDistribution = other.getEstimateDistribution();
        originalEstimateDistribution = other.getOriginalEstimateDistribution();
        completedSprints = other.getCompletedSprints();
        // A field added to this class must also be copied here, or every description made by the
        // builder's build() will leave it undefined.
        themes = other.getThemes();
    }

    /**
     * Each getter returns the stored ValueField, which is still the undefined one if the field was
     * never set; no getter supplies a default.
     */
    @Override
    public ValueField<Long> getTypeId()
    {
        return typeId;
    }

    @Override
    public ValueField<Long> getProjectId()
    {
        return projectId;
    }

    @Override
    public ValueField<String> getStatus()
    {
        return status;
    }

    @Override
    public ValueField<Long> getCreated()
    {
        return created;
    }

    @Override
    public ValueField<String> getAssignee()
    {
        return assignee;
    }

    @Override
    public ValueField<String> getSummary()
    {
        return summary;
    }

    @Override
    public ValueField<String> getDescription()
    {
        return description;
    }

    @Override
    public ValueField<String> getPriority()
    {
        return priority;
    }

    @Override
    public ValueField<String> getLexoRank()
    {
        return lexoRank;
    }

    @Override
    public ValueField<String> getParent()
    {
        return parent;
    }

    @Override
    public ValueField<Long> getTimeEstimate()
    {
        return timeEstimate;
    }

    @Override
    public ValueField<Long> getOriginalTimeEstimate()
    {
        return originalTimeEstimate;
    }

    @Override
    public ValueField<Long> getTimeSpent()
    {
        return timeSpent;
    }

    @Override
    public ValueField<Double> getStoryPoints()
    {
        return storyPoints;
    }

    @Override
    public ValueField<Double> getOriginalStoryPoints()
    {
        return originalStoryPoints;
    }

    @Override
    public ValueField<Long> getDueDate()
    {
        return dueDate;
    }

    @Override
    public ValueField<List<Long>> getComponents()
    {
        return components;
    }

    @Override
    public ValueField<List<String>> getFixVersions()
    {
        return fixVersions;
    }

    @Override
    public ValueField<List<String>> getLabels()
    {
        return labels;
    }

    @Override
    public ValueField<String> getSprint()
    {
        return sprint;
    }

    @Override
    public ValueField<List<SimpleIssueLink>> getIssueLinks()
    {
        return issueLinks;
    }

    @Override
    public ValueField<String> getTeamKey()
    {
        return teamKey;
    }

    @Override
    public ValueField<List<String>> getResources()
    {
        return resources;
    }

    @Override
    public ValueField<Long> getBaselineStart()
    {
        return baselineStart;
    }

    @Override
    public ValueField<Long> getBaselineEnd()
    {
        return baselineEnd;
    }

    @Override
    public ValueField<Boolean> isLaterRelease()
    {
        return laterRelease;
    }

    @Override
    public ValueField<Long> getEarliestStart()
    {
        return earliestStart;
    }

    @Override
    public ValueField<Boolean> getExcluded()
    {
        return excluded;
    }

    /**
     * Returns the stored list itself, so a caller can change this description's custom fields
     * through it; only the copy constructor keeps separate descriptions apart.
     */
    @Override
    public List<IssueCustomField> getCustomFields()
    {
        return customFields;
    }

    @Override
    public ValueField<EstimateDistribution> getEstimateDistribution()
    {
        return estimateDistribution;
    }

    @Override
    public ValueField<EstimateDistribution> getOriginalEstimateDistribution()
    {
        return originalEstimateDistribution;
    }

    @Override
    public ValueField<List<String>> getCompletedSprints()
    {
        return completedSprints;
    }

    @Override
    public ValueField<List<String>> getThemes()
    {
        return themes;
    }
}
