/*
 * Builds the naming definition that tells the planning code which Jira index field holds each
 * issue attribute. create asks EnvironmentCustomFieldService for the ids of the rank, story point,
 * epic link and sprint custom fields. It turns each present id into a "customfield_<id>" key and
 * passes these, with fixed field names and issue-property index keys, to
 * DefaultIssueFieldNamingDefinition. Per-plan and per-program custom field id lists are expanded
 * into index field names, with one batched service lookup per map. The class keeps no state
 * besides the service, so each create call queries the service afresh.
 */
package com.atlassian.rm.jpo.env.lucene;

import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.core.CollectionUtils;
import com.atlassian.rm.common.env.issues.CollectionIssueProperty;
import com.atlassian.rm.common.env.issues.IssueProperty;
import com.atlassian.rm.jpo.env.customfields.CustomField;
import com.atlassian.rm.jpo.env.customfields.EnvironmentCustomFieldService;
import com.atlassian.rm.jpo.env.customfields.SupportedCustomFieldType;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Creates the {@link IssueFieldNamingDefinition} describing the fields in the Jira index.
 */
@Component ("com.atlassian.rm.jpo.env.lucene.JiraIssueFieldNamingFactory")
@VisibleForTesting
public class JiraIssueFieldNamingFactory implements EnvironmentIssueFieldNamingFactory
{
    private static final Log LOGGER = Log.with(JiraIssueFieldNamingFactory.class);

    // Every custom field index key is this prefix followed by the numeric id, e.g. id 10100 gives
    // customfield_10100.
    private static final String INDEX_KEY_PREFIX_CUSTOMFIELD = "customfield_";
    // Prefixed to a field name to form its phrase query variant, as used for the summary field
    // below.
    private static final String INDEX_KEY_PREFIX_PHRASEQUERY = "pq_support_";
    private static final String INDEX_KEY_PREFIX_JPO = "jpo_";
    private static final String INDEX_KEY_PREFIX_SCENARIO = "jpo_scen_";

    private final EnvironmentCustomFieldService customFieldService;

    @Autowired
    JiraIssueFieldNamingFactory(EnvironmentCustomFieldService customFieldService)
    {
        this.customFieldService = customFieldService;
    }

    // Static entry point for tests, because the constructor is package-private.
    @VisibleForTesting
    public static JiraIssueFieldNamingFactory testOnlyFactory(EnvironmentCustomFieldService customFieldService)
    {
        return new JiraIssueFieldNamingFactory(customFieldService);
    }


    @Override
    public IssueFieldNamingDefinition create(Map<Long, List<Long>> relevantPlanCustomFieldIds, Map<Long, List<Long>> relevantProgramCustomFieldIds)
    {
        // Each lookup may be empty when the instance has no such field; the empty Optional is
        // carried into the definition instead of being replaced by a default.
        Optional<Long> rankFieldId = customFieldService.getLexoRankFieldId();
        Optional<Long> storyPointFieldId = customFieldService.getStoryPointFieldIdAsLong();
        Optional<Long> epicLinkFieldId = customFieldService.getEpicLinkFieldId();
        Optional<Long> sprintsFieldId = customFieldService.getSprintsFieldId();

        Optional<String> lexoRank = getCustomFieldIndexField(rankFieldId);
        Optional<String> storyPoints = getCustomFieldIndexField(storyPointFieldId);
        Optional<String> epicLink = getCustomFieldIndexField(epicLinkFieldId);
        Optional<String> sprints = getCustomFieldIndexField(sprintsFieldId);

        // Arguments are positional, so their order must match the
        // DefaultIssueFieldNamingDefinition constructor exactly; swapping two String entries would
        // still compile but would map an attribute to the wrong index field.
        return new DefaultIssueFieldNamingDefinition(
                "jpo_scen_combinedKey",
                "issue_id",
                "summary",
                String.format("%s%s", INDEX_KEY_PREFIX_PHRASEQUERY, "summary"),
                "description",
                "projid",
                "fixfor",
                "keynumpart",
                "key",
                "type",
                "timeestimate",
                "timespent",
                lexoRank,
                storyPoints,
                IssueProperty.TEAM_ID.getDescription().getIssuePropertyIndexKey(),
                CollectionIssueProperty.RESOURCES.getDescription().getIssuePropertyIndexKey(),
                CollectionIssueProperty.THEMES.getDescription().getIssuePropertyIndexKey(),
                "status",
                "resolution",
                "resolutiondate",
                IssueProperty.PARENT_ID.getDescription().getIssuePropertyIndexKey(),
                "issue_parenttask",
                epicLink,
                "enr_issue_link",
                IssueProperty.LATER_RELEASE.getDescription().getIssuePropertyIndexKey(),
                "jpo_scen_type",
                sprints,
                "issue_assignee",
                CollectionIssueProperty.EXCLUDE_FROM_PLAN.getDescription().getIssuePropertyIndexKey(),
                CollectionIssueProperty.DISTRIBUTION.getDescription().getIssuePropertyIndexKey(),
                CollectionIssueProperty.ORIGINAL_DISTRIBUTION.getDescription().getIssuePropertyIndexKey(),
                IssueProperty.EARLIEST_START.getDescription().getIssuePropertyIndexKey(),
                getCustomFieldNames(relevantPlanCustomFieldIds),
                getCustomFieldNames(relevantProgramCustomFieldIds),
                "component",
                "labels",
                "timeoriginalestimate",
                IssueProperty.ORIGINAL_STORYPOINTS.getDescription().getIssuePropertyIndexKey(),
                IssueProperty.BASELINE_START.getDescription().getIssuePropertyIndexKey(),
                IssueProperty.BASELINE_END.getDescription().getIssuePropertyIndexKey(),
                "duedate",
                "created",
                "priority");
    }

    // Maps each entity id to the index field names of its custom fields. All ids from every entity
    // are resolved in a single getCustomFields call and indexed by id, then each entity's list is
    // rebuilt in its own order, and ids the service does not return are dropped. Example: entity 7
    // with [10001, 10002], where 10001 has a supported type with an additional suffix, gives
    // customfield_10001, customfield_10001 followed by that suffix, then customfield_10002.
    private Map<Long, List<String>> getCustomFieldNames(Map<Long, List<Long>> relevantCustomFieldIds)
    {
        Map<Long, List<String>> customFieldsPerEntity = new HashMap<>();
        // A DataValidationException from the service lookup ends the whole method, so the caller
        // receives an empty map instead of an exception.
        try
        {
            final Map<Long, CustomField> customFields = CollectionUtils.transformGenericCollectionToMap(customFieldService.getCustomFields(flattenMap(relevantCustomFieldIds)), new Function<CustomField, Long>()
            {
                @Override
                @Nullable
                public Long apply(@Nullable CustomField input)
                {
                    return input.getId();
                }
            });
            for (Map.Entry<Long, List<Long>> entry : relevantCustomFieldIds.entrySet())
            {
                // Failures are isolated per entity: an entity whose list throws is left out of the
                // result, while the other entities are still added.
                try
                {
                    List<String> fieldList = new ArrayList<>();
                    for (Long customFieldId : entry.getValue())
                    {
                        if (customFields.containsKey(customFieldId))
                        {
                            final CustomField customField = customFields.get(customFieldId);
                            fieldList.add(String.format("%s%s", INDEX_KEY_PREFIX_CUSTOMFIELD, customFieldId));
                            // Only types known to SupportedCustomFieldType can contribute a second
                            // field; an unknown type key yields an empty Optional, and then only
                            // the base name is added.
                            Optional<SupportedCustomFieldType> fieldType = SupportedCustomFieldType.forKey(customField.getCustomFieldType().getKey());
                            if (fieldType.isPresent() && fieldType.get().getAdditionalFieldSuffix().isPresent())
                            {
                                fieldList.add(String.format("%s%s%s", INDEX_KEY_PREFIX_CUSTOMFIELD, customFieldId, fieldType.get().getAdditionalFieldSuffix().get()));
                            }
                        }
                    }
                    customFieldsPerEntity.put(entry.getKey(), fieldList);
                }
                catch (Exception e)
                {
                    LOGGER.errorDebug(e, "error transforming customfield ids to for %s", entry.getKey());
                }
            }
        }
        catch (DataValidationException e)
        {
            LOGGER.errorDebug(e, "error retrieving customfield names from service.");
        }
        return customFieldsPerEntity;
    }

    // Concatenates all lists in map iteration order; an id shared by several entities appears once
    // per entity.
    private List<Long> flattenMap(Map<Long, List<Long>> relevantCustomFieldIds)
    {
        List<Long> customFieldIds = new ArrayList<>();
        for (Map.Entry<Long, List<Long>> entry : relevantCustomFieldIds.entrySet())
        {
            customFieldIds.addAll(entry.getValue());
        }
        return customFieldIds;
    }

    // Returns an empty Optional for an absent id and otherwise the prefixed key, e.g. 10100
    // becomes customfield_10100.
    private Optional<String> getCustomFieldIndexField(Optional<Long> id)
    {
        if (!id.isPresent())
        {
            return Optional.empty();
        }
        return Optional.of(String.format("%s%s", INDEX_KEY_PREFIX_CUSTOMFIELD, id.get()));
    }
}
