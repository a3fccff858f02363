/*
 * Turns one enriched scenario issue row into a Lucene document for the scenario issue index.
 * create fetches the current plan field naming and the "modified" field naming on every call. It
 * builds an AssistantFieldFactory bound to the plan naming and lets the scenario marker service
 * mark the new document. It then adds a value field for each property the row carries, and for
 * most properties a boolean flag, named by the modified naming, that records whether the scenario
 * changed it. Custom fields are matched to index names through findCustomFieldName by searching
 * the naming definitions for "customfield_" or "_isModified_customfield_" followed by the custom
 * field id.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.scenario;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.bridges.lucene.Document;
import com.atlassian.rm.common.bridges.lucene.Field;
import com.atlassian.rm.common.bridges.lucene.NumberValueConverter;
import com.atlassian.rm.common.env.issues.EntryIssuePropertyDescription;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.core.scenario.issue.customfield.data.ScenarioIssueCustomField;
import com.atlassian.rm.jpo.core.scenario.issue.data.EnrichedScenarioIssueRow;
import com.atlassian.rm.jpo.core.scenario.issue.labels.data.ScenarioIssueLabel;
import com.atlassian.rm.jpo.core.scenario.issuelink.ScenarioIssueLinkEntryTranslator;
import com.atlassian.rm.jpo.core.scenario.issuelink.data.ScenarioIssueLink;
import com.atlassian.rm.jpo.env.lucene.AssistantFieldFactory;
import com.atlassian.rm.jpo.env.lucene.EnvironmentLuceneUtilsProxy;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.env.lucene.ModifiedIssueFieldNaming;
import com.atlassian.rm.jpo.issueloading.lucene.common.LuceneIndexingConstants;
import com.atlassian.rm.jpo.issueloading.lucene.common.NumberFieldConverter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.CustomFieldValueConverter;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@SuppressWarnings ({"checkstyle:NPathComplexity", "checkstyle:MethodLength", "checkstyle:ClassFanOutComplexity", "checkstyle:CyclomaticComplexity"})
@Component ("com.atlassian.rm.jpo.issueloading.lucene.issue.scenario.IssueScenarioDocumentFactory")
class IssueScenarioDocumentFactory
{

    // Supplies the document factory that create starts from, and is passed with the plan naming to
    // build each call's field factory.
    private final EnvironmentIndexService indexService;
    // Gives the plan field names under which issue values are indexed.
    private final IssueFieldNaming fieldNaming;
    // Gives the parallel field names for the boolean "changed in scenario" flags.
    private final ModifiedIssueFieldNaming modifiedFieldNaming;
    // Applies the scenario marking to each new document before any issue fields are added.
    private final ScenarioMarkerService scenarioMarkerService;
    // Turns each scenario issue link into the single string indexed for it.
    private final ScenarioIssueLinkEntryTranslator scenarioIssueLinkEntryTranslator;
    // Converts due and created timestamps from millis into Lucene date strings.
    private final EnvironmentLuceneUtilsProxy luceneUtilsProxy;
    // Maps long custom field values to an index string per custom field id; it may yield nothing,
    // in which case no value is indexed.
    private final CustomFieldValueConverter customFieldValueConverter;

    @Autowired
    IssueScenarioDocumentFactory (EnvironmentIndexService indexService,
                                  IssueFieldNaming fieldNaming,
                                  ModifiedIssueFieldNaming modifiedFieldNaming,
                                  ScenarioMarkerService scenarioMarkerService,
                                  ScenarioIssueLinkEntryTranslator scenarioIssueLinkEntryTranslator,
                                  EnvironmentLuceneUtilsProxy luceneUtilsProxy,
                                  CustomFieldValueConverter customFieldValueConverter)
    {

        this.indexService = indexService;
        this.fieldNaming = fieldNaming;
        this.modifiedFieldNaming = modifiedFieldNaming;
        this.scenarioMarkerService = scenarioMarkerService;
        this.scenarioIssueLinkEntryTranslator = scenarioIssueLinkEntryTranslator;
        this.luceneUtilsProxy = luceneUtilsProxy;
        this.customFieldValueConverter = customFieldValueConverter;
    }

    // Adds fields in a fixed sequence and returns the finished document without writing it to any
    // index. A property usually gets a value field only when present, plus a flag field written
    // whether or not the value is present. An absent value with a true flag can therefore be told
    // apart from an untouched absent value. Optional numbering in the plan naming, such as sprint
    // and story points, decides whether those properties are indexed at all.
    Document create (EnrichedScenarioIssueRow dataSet, NumberValueConverter numberValueConverter) throws DataValidationException
    {
        // Both naming definitions are read per call, so each document uses the definitions current
        // when it is built.
        IssueFieldNamingDefinition fieldNamingDefinition = fieldNaming.get();
        IssueFieldNamingDefinition modifiedFieldNamingDefinition = modifiedFieldNaming.get();
        // All fields below, including the modified flags, are created through this factory, which
        // is bound to the plan naming definition.
        AssistantFieldFactory fieldFactory = AssistantFieldFactory.create(indexService, fieldNamingDefinition);

        final Document document = indexService.getDocumentFactory().create();

        // Marking happens first, on the empty document, before any issue field is added.
        scenarioMarkerService.markDocument(document);

        //Internal Id
        document.add(fieldFactory.createRawStringField("_internal_id", dataSet.getId()));

        //combined key
        document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getScenarioCombinedKeyFieldName(), dataSet.getCombinedKey()));

        // The item key is indexed under the plan id field, separate from the row id stored under
        // "_internal_id" above.
        String issueId = dataSet.getItemKey();
        document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getIdFieldName(), issueId));

        // The title is indexed twice, both times tokenized: once under the summary name and once
        // under the phrase-query summary name.
        if (dataSet.getTitle().isPresent())
        {
            document.add(fieldFactory.createTokenizedStringField(fieldNamingDefinition.getSummaryFieldName(),
                    dataSet.getTitle().get()));

            //Phrase query
            document.add(fieldFactory.createTokenizedStringField(fieldNamingDefinition.getPhraseQuerySupportedSummaryFieldName(),
                    dataSet.getTitle().get()));
        }

        // Written even when the title is absent, so a cleared title shows up as no summary value
        // with the flag set to true.
        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getSummaryFieldName(),
                dataSet.isTitleChanged()));

        if (dataSet.getDescription().isPresent())
        {
            document.add(fieldFactory.createTokenizedStringField(fieldNamingDefinition.getDescriptionFieldName(),
                    dataSet.getDescription().get()));
        }

        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getDescriptionFieldName(),
                dataSet.isDescriptionChanged()));

        if (dataSet.getTimeEstimate().isPresent())
        {
            // The estimate is stored as a raw string produced by
            // NumberFieldConverter.longToBase36, not as a numeric field.
            document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getTimeEstimateFieldName(), NumberFieldConverter.longToBase36(dataSet.getTimeEstimate().get())));
        }

        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getTimeEstimateFieldName(),
                dataSet.isTimeEstimateChanged()));

        if (dataSet.getTeamKey().isPresent())
        {
            document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getTeamIdFieldName(), dataSet.getTeamKey().get()));
        }

        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getTeamIdFieldName(),
                dataSet.isTeamKeyChanged()));

        // The resources field is multi-valued, with one raw field per resource key under the same
        // name; an empty list adds only the flag below.
        if (!dataSet.getResources().isEmpty())
        {
            for (String resourceKey : dataSet.getResources())
            {
                document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getResourcesFieldName(), resourceKey));
            }
        }

        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getResourcesFieldName(),
                dataSet.isResourcesChanged()));

        //custom fields
        for (ScenarioIssueCustomField scenarioIssueCustomField : dataSet.getCustomFields())
        {
            // Both lookups scan every configured name, so each custom field costs two full passes
            // over the naming maps.
            Optional<String> customFieldName = findCustomFieldName("customfield_",
                    fieldNamingDefinition.getPlanCustomFieldNames(), scenarioIssueCustomField.getCustomFieldId());

            Optional<String> modifiedCustomFieldName = findCustomFieldName("_isModified_customfield_",
                    modifiedFieldNamingDefinition.getPlanCustomFieldNames(), scenarioIssueCustomField.getCustomFieldId());

            // A custom field with no plan index name is skipped entirely, with neither its value
            // nor its flag written. When the plan name exists, the modified name is read with
            // get() unchecked, so it must also be configured.
            if (customFieldName.isPresent())
            {
                // Each value kind is written only when changed, so the flag below is always true
                // whenever it is added. A custom field whose values are all unchanged adds
                // nothing. If several kinds changed, the same flag name is added more than once.
                if (scenarioIssueCustomField.getStringValue().isChanged())
                {
                    if (scenarioIssueCustomField.getStringValue().getValue().isPresent())
                    {
                        document.add(fieldFactory.createRawStringField(customFieldName.get(), scenarioIssueCustomField.getStringValue().getValue().get()));
                    }
                    document.add(fieldFactory.createField(modifiedCustomFieldName.get(), scenarioIssueCustomField.getStringValue().isChanged()));
                }

                if (scenarioIssueCustomField.getTextValue().isChanged())
                {
                    if (scenarioIssueCustomField.getTextValue().getValue().isPresent())
                    {
                        document.add(fieldFactory.createRawStringField(customFieldName.get(), scenarioIssueCustomField.getTextValue().getValue().get()));
                    }
                    document.add(fieldFactory.createField(modifiedCustomFieldName.get(), scenarioIssueCustomField.getTextValue().isChanged()));
                }

                if (scenarioIssueCustomField.getLongValue().isChanged())
                {
                    if (scenarioIssueCustomField.getLongValue().getValue().isPresent())
                    {
                        // The long value goes through the per-field converter instead of being
                        // indexed directly; an empty result leaves only the flag.
                        Optional<String> indexValue = customFieldValueConverter.luceneStringFromValue(scenarioIssueCustomField.getCustomFieldId(),
                                scenarioIssueCustomField.getLongValue().getValue().get());
                        if (indexValue.isPresent())
                        {
                            // NOT_ANALYZED_NO_NORMS indexes the converted string as one
                            // untokenized term.
                            document.add(fieldFactory.createField(customFieldName.get(), indexValue.get(), Field.StandardConfigurations.NOT_ANALYZED_NO_NORMS));
                        }
                    }
                    document.add(fieldFactory.createField(modifiedCustomFieldName.get(), scenarioIssueCustomField.getLongValue().isChanged()));
                }
                if (scenarioIssueCustomField.getDoubleValue().isChanged())
                {
                    if (scenarioIssueCustomField.getDoubleValue().getValue().isPresent())
                    {
                        // Doubles are encoded by the caller-supplied numberValueConverter, the
                        // same converter used for story points and baseline fields below.
                        final String stringVal = numberValueConverter.getStringForLucene(scenarioIssueCustomField.getDoubleValue().getValue().get());
                        document.add(fieldFactory.createField(customFieldName.get(), stringVal, Field.StandardConfigurations.NOT_ANALYZED_NO_NORMS));
                    }
                    document.add(fieldFactory.createField(modifiedCustomFieldName.get(), scenarioIssueCustomField.getDoubleValue().isChanged()));
                }
                if (scenarioIssueCustomField.getMultiStringValue().isChanged())
                {
                    if (scenarioIssueCustomField.getMultiStringValue().getValue().isPresent())
                    {
                        // Each string becomes its own value under the same custom field name,
                        // making the field multi-valued.
                        for (String textValue : scenarioIssueCustomField.getMultiStringValue().getValue().get())
                        {
                            document.add(fieldFactory.createRawStringField(customFieldName.get(), textValue));
                        }
                    }
                    document.add(fieldFactory.createField(modifiedCustomFieldName.get(), scenarioIssueCustomField.getMultiStringValue().isChanged()));
                }
            }
        }

        if (!dataSet.getComponents().isEmpty())
        {
            for (Long component : dataSet.getComponents())
            {
                // Component ids are Longs passed to the raw string field factory, one field per
                // component.
                document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getComponentFieldName(), component));
            }
        }

        //Set the modified component filed
        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getComponentFieldName(),
                dataSet.isComponentsChanged()));

        if (!dataSet.getLabels().isEmpty())
        {
            for (ScenarioIssueLabel label : dataSet.getLabels())
            {
                // Only the label name is indexed, one field per label.
                document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getLabelsFieldName(), label.getLabelName()));
            }
        }

        //Set the modified labels field
        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getLabelsFieldName(),
                dataSet.isLabelsChanged()));

        if (dataSet.getParentId().isPresent())
        {
            document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getJpoParentFieldName(), dataSet.getParentId().get()));
        }

        //Set the modified parent filed
        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getJpoParentFieldName(), dataSet.isParentIdChanged()));

        // A value field is written only when the flag is true, or when it is false but was
        // changed. Example: present false and unchanged adds nothing; present false and changed
        // adds false; present true always adds true.
        if (dataSet.getLaterRelease().isPresent() && (dataSet.getLaterRelease().get() || dataSet.isLaterReleaseChanged()))
        {
            document.add(fieldFactory.createField(fieldNamingDefinition.getLaterReleaseFieldName(),
                    dataSet.getLaterRelease().get()));
        }

        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getLaterReleaseFieldName(),
                dataSet.isLaterReleaseChanged()));

        if (dataSet.getVersionId().isPresent())
        {
            document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getFixVersionFieldName(), dataSet.getVersionId().get()));
        }
        else
        {
            // With no version, the constant EMPTY_INDEX_VALUE is indexed instead, so every
            // document has a fix version term and issues without a version can be found by that
            // constant.
            document.add(fieldFactory
                    .createRawStringField(fieldNamingDefinition.getFixVersionFieldName(), LuceneIndexingConstants.EMPTY_INDEX_VALUE));
        }

        //Set the modified fix version field
        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getFixVersionFieldName(), dataSet.isVersionIdChanged()));

        if (dataSet.getProjectId().isPresent())
        {
            document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getProjectFieldName(), dataSet.getProjectId().get()));
        }
        else
        {
            // A missing project is indexed as -1 rather than left out; issue type below does the
            // same.
            document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getProjectFieldName(), -1L));
        }

        //Set the modified project id field
        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getProjectFieldName(), dataSet.isProjectIdChanged()));

        if (dataSet.getTypeId().isPresent())
        {
            document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getIssueTypeFieldName(), dataSet.getTypeId().get()));
        }
        else
        {
            document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getIssueTypeFieldName(), -1L));
        }

        //Set the modified issue type field
        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getIssueTypeFieldName(), dataSet.isTypeIdChanged()));

        // Unlike fix version, project and type, a missing status adds no placeholder, only the
        // flag.
        if (dataSet.getStatusId().isPresent())
        {
            document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getIssueStatusFieldName(), dataSet.getStatusId().get()));
        }

        //Set the modified status id field
        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getIssueStatusFieldName(), dataSet.isStatusIdChanged()));

        if (dataSet.getThemeId().isPresent())
        {
            document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getThemesFieldName(), dataSet.getThemeId().get()));
        }

        //Set the modified theme id field
        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getThemesFieldName(), dataSet.isThemeIdChanged()));

        if (dataSet.getEarliestStart().isPresent())
        {
            document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getEarliestStartFieldName(), dataSet.getEarliestStart().get()));
        }

        //Set the modified earliest start field
        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getEarliestStartFieldName(), dataSet.isEarliestStartChanged()));

        // Sprint is indexed only when the plan naming defines a sprint field. In that case the
        // modified naming's sprint name is read with get() unchecked, so it must be defined too.
        if (fieldNamingDefinition.getSprintFieldName().isPresent())
        {
            if (dataSet.getSprintId().isPresent())
            {
                document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getSprintFieldName().get(), dataSet.getSprintId().get()));
            }

            //Set the modified sprint field
            document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getSprintFieldName().get(), dataSet.isSprintIdChanged()));
        }

        if (dataSet.getDistribution().isPresent())
        {
            // Each skill-to-weight entry becomes one string via
            // EntryIssuePropertyDescription.TO_STRING, giving one field per skill under the
            // distribution name.
            for (Map.Entry<String, Double> entry : dataSet.getDistribution().get().getSkillWeights().entrySet())
            {
                document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getDistributionFieldName(),
                        EntryIssuePropertyDescription.TO_STRING.apply(entry)));
            }
        }

        //Set the modified distribution field
        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getDistributionFieldName(),
                dataSet.isDistributionChanged()));

        if (dataSet.getOriginalDistribution().isPresent())
        {
            // Same per-entry encoding as the current distribution, under the original distribution
            // name.
            for (Map.Entry<String, Double> entry : dataSet.getOriginalDistribution().get().getSkillWeights().entrySet())
            {
                document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getOriginalDistributionFieldName(),
                        EntryIssuePropertyDescription.TO_STRING.apply(entry)));
            }
        }

        //Set the modified original distribution field
        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getOriginalDistributionFieldName(),
                dataSet.isOriginalDistributionChanged()));

        // As with sprint, both the value and its flag depend on the plan naming defining a story
        // points field.
        if (fieldNamingDefinition.getStoryPointsEstimateFieldName().isPresent())
        {
            if (dataSet.getStoryPointsEstimate().isPresent())
            {
                document.add(fieldFactory.createDoubleFieldNotAnalyzedNoNorms(fieldNamingDefinition.getStoryPointsEstimateFieldName().get(),
                        numberValueConverter, dataSet.getStoryPointsEstimate().get()));
            }
            //Set the modified story points estimate field
            document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getStoryPointsEstimateFieldName().get(),
                    dataSet.isStoryPointsEstimateChanged()));
        }

        // Rank has no modified flag and is written only when the naming defines a LexoRank field
        // and the row has a rank.
        if (fieldNamingDefinition.getLexoRankFieldName().isPresent() && dataSet.getRank().isPresent())
        {
            document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getLexoRankFieldName().get(), dataSet.getRank().get()));
        }

        // Links carry no modified flag; each link becomes one translated string under the issue
        // link name.
        for (ScenarioIssueLink issueLink : dataSet.getIssueLinks())
        {
            final String value = scenarioIssueLinkEntryTranslator.toString(issueLink);
            document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getIssueLinkFieldName(), value));
        }

        if (dataSet.getOriginalTimeEstimate().isPresent())
        {
            document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getOriginalTimeEstimateFieldName(),
                    NumberFieldConverter.longToBase36(dataSet.getOriginalTimeEstimate().get())));
        }
        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getOriginalTimeEstimateFieldName(),
                dataSet.isOriginalTimeEstimateChanged()));


        if (dataSet.getOriginalStoryPointsEstimate().isPresent())
        {
            // Original story points use a fixed field name, unlike current story points, which
            // depend on an optional name.
            document.add(fieldFactory.createDoubleFieldNotAnalyzedNoNorms(fieldNamingDefinition.getOriginalStoryPointsFieldName(),
                    numberValueConverter, dataSet.getOriginalStoryPointsEstimate().get()));
        }
        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getOriginalStoryPointsFieldName(),
                dataSet.isOriginalStoryPointsEstimateChanged()));


        if (dataSet.getBaselineEarliestStart().isPresent())
        {
            // The baseline value is widened with doubleValue() so it can go through the same
            // double encoding as story points; baseline end below does the same.
            document.add(fieldFactory.createDoubleFieldNotAnalyzedNoNorms(fieldNamingDefinition.getBaselineStartFieldName(),
                    numberValueConverter, dataSet.getBaselineEarliestStart().get().doubleValue()));
        }
        document.add(fieldFactory
                .createField(modifiedFieldNamingDefinition.getBaselineStartFieldName(), dataSet.isBaselineEarliestStartChanged()));

        if (dataSet.getBaselineEnd().isPresent())
        {
            document.add(fieldFactory.createDoubleFieldNotAnalyzedNoNorms(fieldNamingDefinition.getBaselineEndFieldName(), numberValueConverter,
                    dataSet.getBaselineEnd().get().doubleValue()));
        }
        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getBaselineEndFieldName(),
                dataSet.isBaselineEndChanged()));

        if (dataSet.getDueDate().isPresent())
        {
            // Due date millis are converted to the Lucene date string form and stored raw.
            String dateString = luceneUtilsProxy.getLuceneDateFromMillis(dataSet.getDueDate().get());

            document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getDueDateFieldName(), dateString));
        }
        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getDueDateFieldName(), dataSet.isDueDateChanged()));

        // Created has no modified flag and is indexed only when present.
        if (dataSet.getCreated().isPresent())
        {
            String dateString = luceneUtilsProxy.getLuceneDateFromMillis(dataSet.getCreated().get());

            document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getCreatedFieldName(), dateString));
        }

        // The scenario type is always written, using the enum constant's name.
        document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getScenarioTypeFieldName(), dataSet.getScenarioType().name()));

        if (dataSet.getAssigneeId().isPresent())
        {
            document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getIssueAssigneeFieldName(), dataSet.getAssigneeId().get()));
        }

        //Set the modified assignee id field
        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getIssueAssigneeFieldName(), dataSet.isAssigneeIdChanged()));

        if (dataSet.getPriorityId().isPresent())
        {
            document.add(fieldFactory.createRawStringField(fieldNamingDefinition.getIssuePriorityFieldName(), dataSet.getPriorityId().get()));
        }

        //Set the modified priority id field
        document.add(fieldFactory.createField(modifiedFieldNamingDefinition.getIssuePriorityFieldName(), dataSet.isPriorityIdChanged()));

        // The caller receives the built document; nothing here adds it to an index.
        return document;
    }

    // Returns the first configured name equal to prefix + id, searching every list in the map. The
    // map keys are ignored. An empty map, or no match, gives empty. Example: prefix "customfield_"
    // and id 10010 match only the exact string "customfield_10010".
    private Optional<String> findCustomFieldName (String prefix, Map<Long, List<String>> customFieldNames, long customFieldId)
    {
        for (List<String> entry : customFieldNames.values())
        {
            for (String customFieldName : entry)
            {
                // The target string is rebuilt for every candidate. Exact equality means a name
                // such as "customfield_100101" does not match id 10010.
                if (customFieldName.equals(String.format("%s%s", prefix, customFieldId)))
                {
                    return Optional.of(customFieldName);
                }
            }
        }

        return Optional.empty();
    }

}
