/*
 * Lists, as getters, the index field names under which an issue is stored and read. Most getters
 * carry IndexConfiguration to say how their values are encoded. Unannotated getters give names
 * that callers use directly but that annotation-driven reading passes by. Optional getters are
 * empty when there is no such field to name.
 */
package com.atlassian.rm.jpo.env.lucene;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The names of the index fields of an issue; the custom-field maps are by plan or program id.
 */
public interface IssueFieldNamingDefinition
{
    /**
     * The only getter marked as the id field, so it names the key each document is stored under.
     */
    @IndexConfiguration(idField = true)
    String getIdFieldName();

    @IndexConfiguration
    String getSummaryFieldName();

    /**
     * Unlike getSummaryFieldName, this getter is not annotated, so reading by annotation skips it.
     */
    String getPhraseQuerySupportedSummaryFieldName();

    @IndexConfiguration
    String getDescriptionFieldName();

    @IndexConfiguration(type = IndexConfiguration.Type.LONG)
    String getProjectFieldName();

    @IndexConfiguration(multiValue = true)
    String getFixVersionFieldName();

    /**
     * Typed LONG, so this field holds the key as a number. The unannotated
     * getFullIssueKeyFieldName names the full key.
     */
    @IndexConfiguration(type = IndexConfiguration.Type.LONG)
    String getIssueKeyFieldName();

    String getFullIssueKeyFieldName();

    @IndexConfiguration(type = IndexConfiguration.Type.LONG)
    String getIssueTypeFieldName();

    @IndexConfiguration(type = IndexConfiguration.Type.TIME)
    String getTimeEstimateFieldName();

    @IndexConfiguration(type = IndexConfiguration.Type.TIME)
    String getTimeSpentFieldName();

    /**
     * The only sortable field. It is empty when there is no rank field to name.
     */
    @IndexConfiguration(sortable = true)
    Optional<String> getLexoRankFieldName();

    @IndexConfiguration(type = IndexConfiguration.Type.DOUBLE)
    Optional<String> getStoryPointsEstimateFieldName();

    @IndexConfiguration
    String getTeamIdFieldName();

    @IndexConfiguration(multiValue = true)
    String getResourcesFieldName();

    @IndexConfiguration(type = IndexConfiguration.Type.LONG, multiValue = true)
    String getComponentFieldName();

    @IndexConfiguration(multiValue = true)
    String getThemesFieldName();

    @IndexConfiguration
    String getIssueStatusFieldName();

    /**
     * Neither the resolution nor the resolution date getter is annotated, so reading by annotation
     * leaves both out.
     */
    String getResolutionFieldName();

    String getResolutionDateFieldName();

    @IndexConfiguration
    String getIssueAssigneeFieldName();

    @IndexConfiguration(multiValue = true)
    String getDistributionFieldName();

    @IndexConfiguration(multiValue = true)
    String getOriginalDistributionFieldName();

    /**
     * Three getters share the parent alias and are read as one value. The JPO parent at the
     * default priority 0 wins over the epic link at 1, which wins over the parent task at 2. For
     * example, an issue with both an epic link and a parent task reads the epic link.
     */
    @IndexConfiguration(alias = "parent", priority = 2)
    String getParentTaskFieldName();

    @IndexConfiguration(alias = "parent", priority = 1)
    Optional<String> getEpicLinkFieldName();

    @IndexConfiguration(multiValue = true)
    String getIssueLinkFieldName();

    @IndexConfiguration(type = IndexConfiguration.Type.BOOLEAN)
    String getLaterReleaseFieldName();

    @IndexConfiguration(multiValue = true)
    String getExcludedForPlansFieldName();

    @IndexConfiguration
    String getScenarioTypeFieldName();

    @IndexConfiguration(alias = "parent")
    String getJpoParentFieldName();

    @IndexConfiguration(multiValue = true)
    Optional<String> getSprintFieldName();

    /**
     * Earliest start is typed LONG, while the baseline start and end further down are DOUBLE and
     * written as prefix-coded numbers.
     */
    @IndexConfiguration(type = IndexConfiguration.Type.LONG)
    String getEarliestStartFieldName();

    /**
     * Not annotated, so it is used only by callers that ask for it directly.
     */
    String getScenarioCombinedKeyFieldName();

    /**
     * customValue getters return lists of index field names per plan or program id. The fields
     * they name are read as custom-field values rather than as plain strings.
     */
    @IndexConfiguration(customValue = true)
    Map<Long, List<String>> getPlanCustomFieldNames();

    @IndexConfiguration(customValue = true)
    Map<Long, List<String>> getProgramCustomFieldNames();

    @IndexConfiguration(multiValue = true)
    String getLabelsFieldName();

    @IndexConfiguration(type = IndexConfiguration.Type.TIME)
    String getOriginalTimeEstimateFieldName();

    @IndexConfiguration(type = IndexConfiguration.Type.DOUBLE)
    String getOriginalStoryPointsFieldName();

    @IndexConfiguration(type = IndexConfiguration.Type.DOUBLE)
    String getBaselineStartFieldName();

    @IndexConfiguration(type = IndexConfiguration.Type.DOUBLE)
    String getBaselineEndFieldName();

    /**
     * Due date and created are DATE fields, written as date terms rather than as numbers.
     */
    @IndexConfiguration(type = IndexConfiguration.Type.DATE)
    String getDueDateFieldName();

    @IndexConfiguration(type = IndexConfiguration.Type.DATE)
    String getCreatedFieldName();

    @IndexConfiguration
    String getIssuePriorityFieldName();
}
