/*
 * Holds the index field names for issues, fixed at construction, and hands them out through the
 * IssueFieldNamingDefinition getters. Every field is final and the constructor only stores its
 * arguments, so an instance does not change after it is built, apart from the contents of the two
 * maps it keeps by reference. Four of the names are Optional and may be empty.
 * AssistantFieldFactory reads the IndexConfiguration annotations declared on the interface and
 * calls the matching getters on an instance like this one to learn which names are multi-valued or
 * sortable.
 */
package com.atlassian.rm.jpo.env.lucene;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Default implementation of {@link IssueFieldNamingDefinition} holding the configured field names.
 */
public class DefaultIssueFieldNamingDefinition implements IssueFieldNamingDefinition
{

    /**
     * Stores the name returned by getScenarioCombinedKeyFieldName; it is the first constructor
     * argument, ahead of the id field name.
     */
    private final String combinedKeyFieldName;

    private final String idFieldName;
    private final String summaryFieldName;
    private final String phraseQuerySupportedSummaryFieldName;
    private final String descriptionFieldName;
    private final String projectFieldName;
    private final String fixVersionFieldName;
    private final String issueKeyFieldName;
    private final String fullIssueKeyFieldName;
    private final String issueTypeFieldName;
    private final String timeEstimateFieldName;
    private final String timeSpentFieldName;
    /**
     * Empty means no name is configured; when an annotated getter returns an empty Optional,
     * AssistantFieldFactory adds no key to its multi-value or sortable sets.
     */
    private final Optional<String> lexoRankFieldName;
    private final Optional<String> storyPointsEstimateFieldName;
    private final String teamIdFieldName;
    private final String statusFieldName;
    private final String resolutionFieldName;
    private final String resolutionDateFieldName;
    private final String jpoParentFieldName;
    private final String parentTaskFieldName;
    /**
     * Like the lexo rank and story points names, this one may be empty, and callers of its getter
     * must handle that case.
     */
    private final Optional<String> epicLinkFieldName;
    private final String issueLinkFieldName;
    private final String laterReleaseFieldName;
    private final String scenarioTypeFieldName;
    private final String resourceIdFieldName;
    private final String themeIdFieldName;
    /**
     * Holds the sprint field name despite its shorter name; it is returned by getSprintFieldName
     * and, like the other Optional names, may be empty.
     */
    private final Optional<String> sprints;
    private final String assigneeFieldName;
    private final String excludedForPlansFieldName;
    private final String distributionFieldName;
    private final String originalDistributionFieldName;
    private final String earliestStartFieldName;
    /**
     * Maps a long id to a list of field names; the map given to the constructor is stored and
     * returned by reference, so later changes made to it show through the getter.
     */
    private final Map<Long, List<String>> planCustomFieldNames;
    /**
     * Follows the same by-reference rule as the plan map.
     */
    private final Map<Long, List<String>> programCustomFieldNames;
    private final String componentFieldName;
    private final String labelsFieldName;
    private final String originalTimeEstimateFieldName;
    private final String originalStoryPointsFieldName;
    private final String baselineStartFieldName;
    private final String baselineEndFieldName;
    private final String dueDateFieldName;
    private final String createdFieldName;
    private final String priorityFieldName;

    /**
     * Protected, so instances come from subclasses or this package. The parameter order differs
     * from the field order: team, resource and theme ids are passed together right after the story
     * points estimate, while resource and theme are declared much later. Most parameters are
     * Strings, so two swapped neighbours still compile; callers must follow this signature rather
     * than the declarations.
     */
    protected DefaultIssueFieldNamingDefinition(final String combinedKeyFieldName, final String idFieldName,
            final String summaryFieldName, final String phraseQuerySupportedSummaryFieldName,
            final String descriptionFieldName, final String projectFieldName, final String fixVersionFieldName,
            final String issueKeyFieldName, final String fullIssueKeyFieldName, final String issueTypeFieldName,
            final String timeEstimateFieldName, final String timeSpentFieldName,
            final Optional<String> lexoRankFieldName, final Optional<String> storyPointsEstimateFieldName,
            final String teamIdFieldName, final String resourceIdFieldName, final String themeIdFieldName,
            final String statusFieldName, final String resolutionFieldName, final String resolutionDateFieldName,
            final String jpoParentFieldName, final String parentTaskFieldName, final Optional<String> epicLinkFieldName,
            final String issueLinkFieldName, final String laterReleaseFieldName, final String scenarioTypeFieldName,
            final Optional<String> sprints, final String assigneeFieldName, final String excludedForPlansFieldName,
            final String distributionFieldName, final String originalDistributionFieldName,
            final String earliestStartFieldName, final Map<Long, List<String>> planCustomFieldNames,
            final Map<Long, List<String>> programCustomFieldNames, final String componentFieldName,
            final String labelsFieldName, final String originalTimeEstimateFieldName,
            final String originalStoryPointsFieldName, final String baselineStartFieldName,
            final String baselineEndFieldName, final String dueDateFieldName, final String createdFieldName,
            final String priorityFieldName)
    {
        // Arguments are stored as given with no null or emptiness checks, so any validation has to
        // happen in the caller.
        this.combinedKeyFieldName = combinedKeyFieldName;
        this.idFieldName = idFieldName;
        this.summaryFieldName = summaryFieldName;
        this.phraseQuerySupportedSummaryFieldName = phraseQuerySupportedSummaryFieldName;
        this.descriptionFieldName = descriptionFieldName;
        this.projectFieldName = projectFieldName;
        this.fixVersionFieldName = fixVersionFieldName;
        this.issueKeyFieldName = issueKeyFieldName;
        this.fullIssueKeyFieldName = fullIssueKeyFieldName;
        this.issueTypeFieldName = issueTypeFieldName;
        this.timeEstimateFieldName = timeEstimateFieldName;
        this.timeSpentFieldName = timeSpentFieldName;
        this.lexoRankFieldName = lexoRankFieldName;
        this.storyPointsEstimateFieldName = storyPointsEstimateFieldName;
        // Resource, theme and team ids are stored in a different order than they are declared or
        // passed; the order has no effect because each line is an independent store.
        this.resourceIdFieldName = resourceIdFieldName;
        this.themeIdFieldName = themeIdFieldName;
        this.teamIdFieldName = teamIdFieldName;
        this.statusFieldName = statusFieldName;
        this.resolutionFieldName = resolutionFieldName;
        this.resolutionDateFieldName = resolutionDateFieldName;
        this.jpoParentFieldName = jpoParentFieldName;
        this.parentTaskFieldName = parentTaskFieldName;
        this.epicLinkFieldName = epicLinkFieldName;
        this.issueLinkFieldName = issueLinkFieldName;
        this.laterReleaseFieldName = laterReleaseFieldName;
        this.scenarioTypeFieldName = scenarioTypeFieldName;
        this.sprints = sprints;
        this.assigneeFieldName = assigneeFieldName;
        this.excludedForPlansFieldName = excludedForPlansFieldName;
        this.distributionFieldName = distributionFieldName;
        this.originalDistributionFieldName = originalDistributionFieldName;
        this.earliestStartFieldName = earliestStartFieldName;
        this.planCustomFieldNames = planCustomFieldNames;
        this.programCustomFieldNames = programCustomFieldNames;
        this.componentFieldName = componentFieldName;
        this.labelsFieldName = labelsFieldName;
        this.originalTimeEstimateFieldName = originalTimeEstimateFieldName;
        this.originalStoryPointsFieldName = originalStoryPointsFieldName;
        this.baselineStartFieldName = baselineStartFieldName;
        this.baselineEndFieldName = baselineEndFieldName;
        this.dueDateFieldName = dueDateFieldName;
        this.createdFieldName = createdFieldName;
        this.priorityFieldName = priorityFieldName;
    }

    @Override
    public String getIdFieldName()
    {
        // Every getter returns its field directly with no defaulting, so repeated calls give the
        // same reference.
        return idFieldName;
    }

    @Override
    public String getSummaryFieldName()
    {
        return summaryFieldName;
    }

    @Override
    public String getPhraseQuerySupportedSummaryFieldName()
    {
        return phraseQuerySupportedSummaryFieldName;
    }

    @Override
    public String getDescriptionFieldName()
    {
        return descriptionFieldName;
    }

    @Override
    public String getProjectFieldName()
    {
        return projectFieldName;
    }

    @Override
    public String getFixVersionFieldName()
    {
        return fixVersionFieldName;
    }

    @Override
    public String getIssueKeyFieldName()
    {
        return issueKeyFieldName;
    }

    @Override
    public String getFullIssueKeyFieldName()
    {
        return fullIssueKeyFieldName;
    }

    @Override
    public String getIssueTypeFieldName()
    {
        return issueTypeFieldName;
    }

    @Override
    public String getTimeEstimateFieldName()
    {
        return timeEstimateFieldName;
    }

    @Override
    public String getTimeSpentFieldName()
    {
        return timeSpentFieldName;
    }

    /**
     * Returned as the stored Optional, so an absent rank field name reaches callers as empty
     * rather than null, unless null was passed in.
     */
    @Override
    public Optional<String> getLexoRankFieldName()
    {
        return lexoRankFieldName;
    }

    @Override
    public Optional<String> getStoryPointsEstimateFieldName()
    {
        return storyPointsEstimateFieldName;
    }

    @Override
    public String getTeamIdFieldName()
    {
        return teamIdFieldName;
    }

    /**
     * The getter name refers to resources, while the field holds the name passed as
     * resourceIdFieldName.
     */
    @Override
    public String getResourcesFieldName()
    {
        return resourceIdFieldName;
    }

    @Override
    public String getComponentFieldName()
    {
        return componentFieldName;
    }

    /**
     * Returns the theme id name under a getter named for themes.
     */
    @Override
    public String getThemesFieldName()
    {
        return themeIdFieldName;
    }

    /**
     * Exposes statusFieldName under an issue-prefixed getter name; the assignee and priority
     * getters follow the same pattern.
     */
    @Override
    public String getIssueStatusFieldName()
    {
        return statusFieldName;
    }

    @Override
    public String getResolutionFieldName()
    {
        return resolutionFieldName;
    }

    @Override
    public String getResolutionDateFieldName()
    {
        return resolutionDateFieldName;
    }

    @Override
    public String getIssueAssigneeFieldName()
    {
        return assigneeFieldName;
    }

    @Override
    public String getDistributionFieldName()
    {
        return distributionFieldName;
    }

    @Override
    public String getOriginalDistributionFieldName()
    {
        return originalDistributionFieldName;
    }

    /**
     * parentTaskFieldName and jpoParentFieldName are separate values with separate getters;
     * nothing here links the two.
     */
    @Override
    public String getParentTaskFieldName()
    {
        return parentTaskFieldName;
    }

    @Override
    public Optional<String> getEpicLinkFieldName()
    {
        return epicLinkFieldName;
    }

    @Override
    public String getIssueLinkFieldName()
    {
        return issueLinkFieldName;
    }

    @Override
    public String getLaterReleaseFieldName()
    {
        return laterReleaseFieldName;
    }

    @Override
    public String getExcludedForPlansFieldName()
    {
        return excludedForPlansFieldName;
    }

    @Override
    public String getScenarioTypeFieldName()
    {
        return scenarioTypeFieldName;
    }

    @Override
    public String getJpoParentFieldName()
    {
        return jpoParentFieldName;
    }

    /**
     * Returns the sprints field; the getter and field names differ, so a text search for one name
     * will not find the other.
     */
    @Override
    public Optional<String> getSprintFieldName()
    {
        return sprints;
    }


    @Override
    public String getEarliestStartFieldName()
    {
        return earliestStartFieldName;
    }

    /**
     * The combined key name is exposed under a scenario-prefixed getter.
     */
    @Override
    public String getScenarioCombinedKeyFieldName()
    {
        return combinedKeyFieldName;
    }

    /**
     * A getter returning a Map is neither a String nor an Optional, so if it were annotated for
     * indexing, the reflective lookup in AssistantFieldFactory would produce no key from it.
     */
    @Override
    public Map<Long, List<String>> getPlanCustomFieldNames()
    {
        return planCustomFieldNames;
    }

    @Override
    public Map<Long, List<String>> getProgramCustomFieldNames()
    {
        return programCustomFieldNames;
    }

    @Override
    public String getLabelsFieldName()
    {
        return labelsFieldName;
    }

    @Override
    public String getOriginalTimeEstimateFieldName()
    {
        return originalTimeEstimateFieldName;
    }

    @Override
    public String getOriginalStoryPointsFieldName()
    {
        return originalStoryPointsFieldName;
    }

    @Override
    public String getBaselineStartFieldName()
    {
        return baselineStartFieldName;
    }

    @Override
    public String getBaselineEndFieldName()
    {
        return baselineEndFieldName;
    }

    @Override
    public String getDueDateFieldName()
    {
        return dueDateFieldName;
    }

    @Override
    public String getCreatedFieldName()
    {
        return createdFieldName;
    }

    @Override
    public String getIssuePriorityFieldName()
    {
        // Returns the priority name stored from the last constructor argument.
        return priorityFieldName;
    }
}
