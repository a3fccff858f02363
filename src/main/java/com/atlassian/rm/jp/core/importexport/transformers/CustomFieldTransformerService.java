/*
 * Carries custom field references across instances by matching field names. On export it gathers
 * every custom field ID that a plan, program or saved view refers to and returns an ID-to-title
 * map. On import it resolves each exported title to a target Jira custom field by name and builds
 * one source-ID-to-target-field map. That map is then used to rewrite plan baseline fields, plan
 * and program custom field lists, and saved view preferences, all in place on the passed data. A
 * source ID whose name finds no target field is audited once, then dropped from plan and program
 * lists and cleared from baseline fields.
 */
package com.atlassian.rm.jp.core.importexport.transformers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.bridges.jira.issue.fields.CustomFieldManagerBridge;
import com.atlassian.rm.common.bridges.jira.issue.fields.CustomFieldManagerBridgeProxy;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.CombinedImportExportData;
import com.atlassian.rm.jp.core.importexport.data.PlanCustomFieldData;
import com.atlassian.rm.jpo.core.customfield.CustomFieldService;
import com.atlassian.rm.jpo.core.plan.data.ConfigurableField;
import com.atlassian.rm.jpo.core.plan.data.DeepPlan;
import com.atlassian.rm.jpo.core.plan.data.FieldType;
import com.atlassian.rm.jpo.core.savedview.data.SavedView;
import com.atlassian.rm.jpo.env.customfields.CustomField;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jp.core.importexport.transformers.CustomFieldTransformerService")
public class CustomFieldTransformerService {

  /**
   * One i18n summary key is used for both the export and the import audit errors raised here.
   */
  private static final String CUSTOM_FIELD_TRANSFORM_ERROR_SUMMARY_KEY =
      "rm.jpo.audit.event.transformation.error.customfields.title";
  private static final Logger LOGGER = LoggerFactory.getLogger(CustomFieldTransformerService.class);

  private final CustomFieldService customFieldService;
  private final CustomFieldManagerBridgeProxy customFieldManagerBridgeProxy;
  private final ImportExportAuditHelper auditHelper;
  /**
   * The export service supplies the custom field IDs that saved views reference, and the import
   * service rewrites those IDs inside view preferences.
   */
  private final SavedViewExportTransformerService savedViewExportTransformerService;
  private final SavedViewImportTransformerService savedViewImportTransformerService;

  @Autowired
  public CustomFieldTransformerService(
      final CustomFieldService customFieldService,
      final CustomFieldManagerBridgeProxy customFieldManagerBridgeProxy,
      final SavedViewExportTransformerService savedViewExportTransformerService,
      final SavedViewImportTransformerService savedViewImportTransformerService,
      final ImportExportAuditHelper auditHelper) {
    this.customFieldService = customFieldService;
    this.customFieldManagerBridgeProxy = customFieldManagerBridgeProxy;
    this.savedViewExportTransformerService = savedViewExportTransformerService;
    this.savedViewImportTransformerService = savedViewImportTransformerService;
    this.auditHelper = auditHelper;
  }


  /**
   * Builds the source-instance map from custom field ID to title, which import later resolves by
   * name rather than by ID.
   */
  public Map<Long, String> transformExportData(final CombinedImportExportData exportData) {
    // IDs from five places are merged into one set so that a field used many times is looked up
    // once: plan custom fields, program custom fields, present scheduling start/end fields,
    // custom-type baseline start/end fields (built-in ones carry no custom field ID), and saved
    // view references. Example: two plans using 101 and 102 plus a view using 101 query only [101,
    // 102].
    final Set<Long> allCustomFieldIds =
        Stream
            .of(
                exportData.customFieldData().getPlanCustomFields().values().stream()
                    .flatMap(Collection::stream)
                    .map(PlanCustomFieldData::getId),
                exportData.customFieldData().getProgramCustomFields().values().stream()
                    .flatMap(Set::stream),
                exportData.plans().plans().stream()
                    .flatMap(plan -> Stream.of(
                        plan.getSchedulingStartCustomField(),
                        plan.getSchedulingEndCustomField()
                    ))
                    .filter(Optional::isPresent)
                    .map(Optional::get),
                exportData.plans().plans().stream()
                    .flatMap(plan -> Stream.of(
                        plan.getBaselineStartField(),
                        plan.getBaselineEndField()
                    ))
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .filter(field -> field.getType() == FieldType.Custom)
                    .map(ConfigurableField::getKey),
                savedViewExportTransformerService.getSavedViewCustomFieldIds(exportData.savedViews())
                    .stream()
            )
            .flatMap(s -> s)
            .collect(Collectors.toSet());

    // A DataValidationException discards the whole lookup instead of propagating. It is logged and
    // audited with the shared summary key, and an empty map is returned.
    try {
      return customFieldService.getCustomFieldsUnfiltered(allCustomFieldIds.stream().toList())
          .stream()
          .collect(Collectors.toMap(CustomField::getId, CustomField::getTitle));
    } catch (DataValidationException e) {
      LOGGER.error("Error while trying to export ARJ Custom Fields name map", e);
      logCustomFieldExportError();
      return Collections.emptyMap();
    }
  }

  /**
   * Returns without changes when there is no jira section or no exported custom field map. The
   * name-resolved map built first is the only input to every later step, so plans, program fields
   * and saved views agree on which fields survived.
   */
  public void transformImportData(final CombinedImportExportData importData) {
    if (importData.jira() == null || importData.jira().customFields() == null) {
      return;
    }

    // The bridge is fetched once and reused for every name lookup below.
    final CustomFieldManagerBridge customFieldManager = customFieldManagerBridgeProxy.get();
    final Map<Long, com.atlassian.jira.issue.fields.CustomField> customFieldIdsMap =
        importData.jira().customFields().entrySet().stream()
        .map(entry -> {
          final com.atlassian.jira.issue.fields.CustomField targetCustomField =
              customFieldManager.getCustomFieldByName(entry.getValue());
          // A name with no target field is audited with its source ID and logged, then mapped to
          // null. The filter below removes it, so later steps treat it as unmapped.
          if (targetCustomField == null) {
            logCustomFieldImportError(entry.getKey());
            LOGGER.warn("Custom field '{}' (ID: {}) not found in target environment", entry.getValue(),
                entry.getKey());
            return null;
          }
          return Map.entry(entry.getKey(), targetCustomField);
        })
        .filter(Objects::nonNull)
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

    // Baseline fields are remapped per plan, and the plan list may be absent from the import data.
    if (importData.plans() != null && importData.plans().plans() != null) {
      importData.plans().plans().forEach(plan ->
          transformPlanBaselineFields(plan, customFieldIdsMap));
    }

    // Plan and program field lists share one holder, so both are skipped together when it is null.
    if (importData.customFieldData() != null) {
      transformPlanCustomFields(
          importData.customFieldData().getPlanCustomFields(),
          customFieldIdsMap);

      transformProgramCustomFields(
          importData.customFieldData().getProgramCustomFields(),
          customFieldIdsMap);
    }

    // Transform saved view preferences
    // This allows saved views to be imported successfully when the custom fields exist in the target instance
    final Map<Long, Long> customFieldIdMapping = new HashMap<>();
    // Saved view preferences take plain IDs, so the field map is narrowed to source ID to target
    // numeric ID. Fields whose getIdAsLong is null are left out. Example: source 101 resolved to a
    // field with numeric ID 10200 gives 101 -> 10200.
    for (Map.Entry<Long, com.atlassian.jira.issue.fields.CustomField> entry : customFieldIdsMap.entrySet()) {
      if (entry.getValue().getIdAsLong() != null) {
        customFieldIdMapping.put(entry.getKey(), entry.getValue().getIdAsLong());
      }
    }

    // Every view in every list of the savedViews map has its preferences replaced by the string
    // the import transformer returns.
    if (importData.savedViews() != null && !importData.savedViews().isEmpty()) {
      for (List<SavedView> savedViewList : importData.savedViews().values()) {
        for (SavedView savedView : savedViewList) {
          String transformedPreferences = savedViewImportTransformerService.transformCustomFieldIds(
              savedView.getPreferences(),
              customFieldIdMapping
          );
          savedView.setPreferences(transformedPreferences);
        }
      }
    }
  }

  /**
   * Mutates entries in place. A mapped entry gets the target numeric ID; an unmapped one is first
   * set to null and then filtered out, so no null IDs remain. Example: {plan 5: [101, 999]} with
   * only 101 -> 10200 becomes {plan 5: [10200]}. The outer map must support replaceAll, and a plan
   * whose fields all fail keeps an empty list.
   */
  public void transformPlanCustomFields(
      final Map<Long, List<PlanCustomFieldData>> planCustomFields,
      Map<Long, com.atlassian.jira.issue.fields.CustomField> customFieldIdsMap) {
    if (planCustomFields == null || planCustomFields.isEmpty()) {
      return;
    }
    planCustomFields.values().stream()
        .flatMap(List::stream)
        .forEach(planCustomField -> {
          final com.atlassian.jira.issue.fields.CustomField targetCustomField =
              customFieldIdsMap.get(planCustomField.getId());
          if (targetCustomField != null && targetCustomField.getIdAsLong() != null) {
            planCustomField.setId(targetCustomField.getIdAsLong());
          } else {
            LOGGER.warn("No mapping found for plan custom field ID: {}", planCustomField.getId());
            planCustomField.setId(null);
          }
        });

    // Remove all custom fields with null IDs
    planCustomFields.replaceAll((planId, oldCustomFieldIds) ->
        oldCustomFieldIds.stream()
            .filter(pcf -> pcf.getId() != null)
            .collect(Collectors.toList()));
  }

  /**
   * Replaces each program's set of source IDs with a set of target IDs and drops unmapped ones.
   * Because the result is a set, two source IDs that resolve to the same target field collapse
   * into one entry.
   */
  private void transformProgramCustomFields(final Map<Long, Set<Long>> programCustomFields,
      Map<Long, com.atlassian.jira.issue.fields.CustomField> customFieldIdsMap) {
    if (programCustomFields == null || programCustomFields.isEmpty()) {
      return;
    }

    programCustomFields.replaceAll((programId, oldCustomFieldIds) ->
        oldCustomFieldIds.stream()
            .map(oldId -> {
              final com.atlassian.jira.issue.fields.CustomField targetCustomField =
                  customFieldIdsMap.get(oldId);
              if (targetCustomField != null && targetCustomField.getIdAsLong() != null) {
                return targetCustomField.getIdAsLong();
              } else {
                LOGGER.warn("No mapping found for program custom field ID: {}", oldId);
                // Only remove the field if there is no specific ARJ custom field -> a specific JIRA custom field mapping
                return null;
              }
            })
            .filter(Objects::nonNull)
            .collect(Collectors.toSet()));
  }

  /**
   * Only custom-type baseline fields are rewritten, and the key of such a field is the source
   * custom field ID used for lookup. A match is replaced by a new CustomConfigurableField built
   * from the target field's string ID and numeric ID. No match sets the field to null, leaving the
   * plan without a baseline field on that side. Start and end are handled independently, so one
   * can be cleared while the other is kept.
   */
  private void transformPlanBaselineFields(final DeepPlan plan,
      Map<Long, com.atlassian.jira.issue.fields.CustomField> customFieldIdsMap) {
    plan.getBaselineStartField().ifPresent(startField -> {
      if (startField.getType() == FieldType.BuiltIn) {
        return; // No transformation needed for built-in fields
      }
      Long oldCustomFieldId = startField.getKey();
      final com.atlassian.jira.issue.fields.CustomField targetCustomField =
          customFieldIdsMap.get(oldCustomFieldId);
      if (targetCustomField != null) {
        plan.setBaselineStartField(new ConfigurableField.CustomConfigurableField(
            targetCustomField.getId(),
            targetCustomField.getIdAsLong()));
      } else {
        LOGGER.warn(
            "No mapping found for plan {} baseline start custom field ID: {}. Field will be cleared.",
            plan.getId(), oldCustomFieldId);
        // if there is no specific ARJ custom field -> a specific JIRA custom field mapping, remove the field
        plan.setBaselineStartField(null);
      }
    });

    plan.getBaselineEndField().ifPresent(endField -> {
      if (endField.getType() == FieldType.BuiltIn) {
        return; // No transformation needed for built-in fields
      }
      Long oldCustomFieldId = endField.getKey();
      final com.atlassian.jira.issue.fields.CustomField targetCustomField =
          customFieldIdsMap.get(oldCustomFieldId);
      if (targetCustomField != null) {
        plan.setBaselineEndField(new ConfigurableField.CustomConfigurableField(
            targetCustomField.getId(),
            targetCustomField.getIdAsLong()));
      } else {
        LOGGER.warn(
            "No mapping found for plan {} baseline end custom field ID: {}. Field will be cleared.",
            plan.getId(), oldCustomFieldId);
        plan.setBaselineEndField(null);
      }
    });
  }

  /**
   * Export audit entries carry only the summary key, with no per-field attributes.
   */
  private void logCustomFieldExportError() {
    auditHelper.logExportObjectError(CUSTOM_FIELD_TRANSFORM_ERROR_SUMMARY_KEY);
  }

  /**
   * Audits one unresolved source custom field and records its source ID as a string attribute.
   */
  private void logCustomFieldImportError(final Long sourceCustomFieldId) {
    AuditAttribute sourceCustomFieldAuditAttribute =
        AuditAttribute.fromI18nKeys(
            "rm.jpo.audit.event.attribute.source.customfield.title",
            String.valueOf(sourceCustomFieldId)
        ).build();

    auditHelper.logImportObjectError(CUSTOM_FIELD_TRANSFORM_ERROR_SUMMARY_KEY,
        List.of(sourceCustomFieldAuditAttribute));
  }
}
