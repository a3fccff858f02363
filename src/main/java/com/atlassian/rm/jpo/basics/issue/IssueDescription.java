/*
 * A read-only set of issue fields, each wrapped in ValueField so that a field can be undefined
 * rather than null. Only getCustomFields returns a bare list.
 */
package com.atlassian.rm.jpo.basics.issue;

import com.atlassian.rm.common.basics.ValueField;
import com.atlassian.rm.jpo.basics.issuelink.SimpleIssueLink;

import java.util.List;

/**
 * The values of an issue in a plan; a field the source does not give is undefined.
 */
public interface IssueDescription
{
    ValueField<Long> getTypeId();

    ValueField<Long> getProjectId();

    ValueField<String> getStatus();

    ValueField<Long> getCreated();

    ValueField<String> getAssignee();

    ValueField<String> getSummary();

    ValueField<String> getDescription();

    ValueField<String> getPriority();

    ValueField<String> getLexoRank();

    ValueField<String> getParent();

    ValueField<Long> getTimeEstimate();

    ValueField<Long> getOriginalTimeEstimate();

    ValueField<Long> getTimeSpent();

    ValueField<Double> getStoryPoints();

    ValueField<Double> getOriginalStoryPoints();

    ValueField<Long> getDueDate();

    /**
     * Components are referenced by numeric ids, fix versions and labels by strings.
     */
    ValueField<List<Long>> getComponents();

    ValueField<List<String>> getFixVersions();

    ValueField<List<String>> getLabels();

    ValueField<String> getSprint();

    /**
     * Links are held here as a ValueField and are also returned as a plain list by
     * Issue.getIssueLinks.
     */
    ValueField<List<SimpleIssueLink>> getIssueLinks();

    ValueField<String> getTeamKey();

    ValueField<List<String>> getResources();

    ValueField<Long> getBaselineStart();

    ValueField<Long> getBaselineEnd();

    /**
     * Unlike the other getters this one has an "is" prefix, but it returns a ValueField all the
     * same.
     */
    ValueField<Boolean> isLaterRelease();

    ValueField<Long> getEarliestStart();

    ValueField<Boolean> getExcluded();

    List<IssueCustomField> getCustomFields();

    /**
     * Current and original skill shares come as a pair, like the current and original time
     * estimates.
     */
    ValueField<EstimateDistribution> getEstimateDistribution();

    ValueField<EstimateDistribution> getOriginalEstimateDistribution();

    ValueField<List<String>> getCompletedSprints();

    ValueField<List<String>> getThemes();
}
