/*
 * Exports custom field links for plans and for programs, each grouped by the id of the plan or
 * program that owns them. The two lookups run one after the other and fail independently: if one
 * throws, it is audited, logged and yields an empty map, while the other still returns its data.
 */
package com.atlassian.rm.jp.core.importexport.exporters;

import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.CustomFieldExportData;
import com.atlassian.rm.jp.core.importexport.data.PlanCustomFieldData;
import com.atlassian.rm.jpo.core.plancustomfield.PlanCustomFieldService;
import com.atlassian.rm.jpo.core.plancustomfield.data.PlanCustomField;
import com.atlassian.rm.jpo.core.programcustomfield.ProgramCustomFieldService;
import com.atlassian.rm.jpo.core.programcustomfield.data.ProgramCustomField;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jp.core.importexport.exporters.CustomFieldExportService")
public class CustomFieldExportService {
  private static final Logger LOGGER = LoggerFactory.getLogger(CustomFieldExportService.class);

  private final PlanCustomFieldService planCustomFieldService;
  private final ProgramCustomFieldService programCustomFieldService;
  private final ImportExportAuditHelper auditHelper;

  @Autowired
  public CustomFieldExportService(
      final PlanCustomFieldService planCustomFieldService,
      final ProgramCustomFieldService programCustomFieldService,
      final ImportExportAuditHelper auditHelper) {
    this.planCustomFieldService = planCustomFieldService;
    this.programCustomFieldService = programCustomFieldService;
    this.auditHelper = auditHelper;
  }

  /**
   * Both halves always return a non-null map, so the CustomFieldExportData built here never holds
   * a null map.
   */
  public CustomFieldExportData exportData() {
    Map<Long, List<PlanCustomFieldData>> planCustomFields = getPlanCustomFieldExportData();

    Map<Long, Set<Long>> programCustomFields = getProgramCustomFieldExportData();

    return new CustomFieldExportData(planCustomFields, programCustomFields);
  }

  private Map<Long, List<PlanCustomFieldData>> getPlanCustomFieldExportData() {
    try {
      // Groups fields by plan id and keeps stream order inside each list. For example, (plan 1,
      // field 10, allowed), (plan 1, field 11, not allowed) and (plan 2, field 10, allowed) become
      // {1: [(10, true), (11, false)], 2: [(10, true)]}. Plans with no custom fields get no key.
      return planCustomFieldService.getCustomFieldsForAllPlans().stream()
          .collect(Collectors.groupingBy(
              PlanCustomField::getPlanId,
              Collectors.mapping(
                  planCustomField -> new PlanCustomFieldData(
                      planCustomField.getCustomFieldId(), planCustomField.isFilteringAllowed()
                  ), Collectors.toList()
              )
          ));
    } catch (Exception e) {
      // A null plan id also ends up here, because groupingBy rejects null keys with a
      // NullPointerException.
      logPlanExportError();
      LOGGER.error("Failed to load Custom Fields for Plans during export.", e);
      return Collections.emptyMap();
    }
  }

  private Map<Long, Set<Long>> getProgramCustomFieldExportData() {
    try {
      // Collects field ids into a set, so duplicates collapse: (program 5, field 7) twice plus
      // (program 5, field 8) gives {5: {7, 8}}.
      return programCustomFieldService.getCustomFieldsForAllPrograms().stream()
          .collect(Collectors.groupingBy(
              ProgramCustomField::getProgramId,
              Collectors.mapping(ProgramCustomField::getCustomFieldId, Collectors.toSet())
          ));
    } catch (Exception e) {
      logProgramExportError();
      LOGGER.error("Failed to load Custom Fields for Programs during export.", e);
      return Collections.emptyMap();
    }
  }

  /**
   * Each half writes its own audit key, so the audit trail shows which of the two lookups failed.
   */
  private void logPlanExportError() {
    String auditSummaryKey = "rm.jpo.audit.event.export.error.plan.custom.field.title";
    auditHelper.logExportObjectError(auditSummaryKey, List.of());
  }

  private void logProgramExportError() {
    String auditSummaryKey = "rm.jpo.audit.event.export.error.program.custom.field.title";
    auditHelper.logExportObjectError(auditSummaryKey, List.of());
  }
}
