package com.atlassian.rm.jpo.env.lucene;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The names of the index fields of an issue; the custom-field maps are by plan or program id.
 */
public interface IssueFieldNamingDefinition
{
    String getIdFieldName();

    String getSummaryFieldName();

    String getPhraseQuerySupportedSummaryFieldName();

    String getDescriptionFieldName();

    String getProjectFieldName();

    @IndexConfiguration(multiValue = true)
    String getFixVersionFieldName();

    String getIssueKeyFieldName();

    String getFullIssueKeyFieldName();

    String getIssueTypeFieldName();

    String getTimeEstimateFieldName();

    String getTimeSpentFieldName();

    @IndexConfiguration(sortable = true)
    Optional<String> getLexoRankFieldName();

    Optional<String> getStoryPointsEstimateFieldName();

    String getTeamIdFieldName();

    @IndexConfiguration(multiValue = true)
    String getResourcesFieldName();

    @IndexConfiguration(multiValue = true)
    String getComponentFieldName();

    @IndexConfiguration(multiValue = true)
    String getThemesFieldName();

    String getIssueStatusFieldName();

    String getResolutionFieldName();

    String getResolutionDateFieldName();

    String getIssueAssigneeFieldName();

    @IndexConfiguration(multiValue = true)
    String getDistributionFieldName();

    @IndexConfiguration(multiValue = true)
    String getOriginalDistributionFieldName();

    String getParentTaskFieldName();

    Optional<String> getEpicLinkFieldName();

    @IndexConfiguration(multiValue = true)
    String getIssueLinkFieldName();

    String getLaterReleaseFieldName();

    @IndexConfiguration(multiValue = true)
    String getExcludedForPlansFieldName();

    String getScenarioTypeFieldName();

    String getJpoParentFieldName();

    @IndexConfiguration(multiValue = true)
    Optional<String> getSprintFieldName();

    String getEarliestStartFieldName();

    String getScenarioCombinedKeyFieldName();

    Map<Long, List<String>> getPlanCustomFieldNames();

    Map<Long, List<String>> getProgramCustomFieldNames();

    @IndexConfiguration(multiValue = true)
    String getLabelsFieldName();

    String getOriginalTimeEstimateFieldName();

    String getOriginalStoryPointsFieldName();

    String getBaselineStartFieldName();

    String getBaselineEndFieldName();

    String getDueDateFieldName();

    String getCreatedFieldName();

    String getIssuePriorityFieldName();
}
