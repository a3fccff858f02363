/*
 * Attaches exported custom fields to the plans and programs created by the import, translating
 * each source plan or program id into its target id. importData handles plan fields first and
 * program fields second, and only reads the id maps filled earlier in the combined import. Each
 * mapped plan gets one batch of field requests, and each mapped program gets one batch request
 * with its exported field id set. Entries whose source id is missing from the map are dropped
 * without an audit entry. A failing batch is audited under its source id and logged, and the
 * remaining plans or programs still run.
 */
package com.atlassian.rm.jp.core.importexport.importers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.CustomFieldExportData;
import com.atlassian.rm.jp.core.importexport.data.PlanCustomFieldData;
import com.atlassian.rm.jpo.core.plancustomfield.PlanCustomFieldService;
import com.atlassian.rm.jpo.core.plancustomfield.data.PlanCustomFieldBatchOperationRequest;
import com.atlassian.rm.jpo.core.plancustomfield.data.PlanCustomFieldRequest;
import com.atlassian.rm.jpo.core.programcustomfield.ProgramCustomFieldService;
import com.atlassian.rm.jpo.core.programcustomfield.data.ProgramCustomFieldBatchOperationRequest;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(value = "com.atlassian.rm.jp.core.importexport.importers.CustomFieldImportService")
public class CustomFieldImportService {

    /**
     * Plan and program failures get separate audit summary keys, so the two kinds can be told
     * apart in the audit log.
     */
    private static final String PLAN_CUSTOM_FIELD_IMPORT_ERROR_KEY = "rm.jpo.audit.event.import.error.plan.custom.field.title";
    private static final String PROGRAM_CUSTOM_FIELD_IMPORT_ERROR_KEY = "rm.jpo.audit.event.import.error.program.custom.field.title";

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomFieldImportService.class);

    private final PlanCustomFieldService planCustomFieldService;
    private final ProgramCustomFieldService programCustomFieldService;
    private final ImportExportAuditHelper auditHelper;

    @Autowired
    public CustomFieldImportService(
            final PlanCustomFieldService planCustomFieldService,
            final ProgramCustomFieldService programCustomFieldService,
            final ImportExportAuditHelper auditHelper) {
        this.planCustomFieldService = planCustomFieldService;
        this.programCustomFieldService = programCustomFieldService;
        this.auditHelper = auditHelper;
    }

    /**
     * planIdMap and programIdMap map source ids to target ids and are never modified here.
     */
    public void importData(
            final CustomFieldExportData customFieldExportData,
            final Map<Long, Long> planIdMap,
            final Map<Long, Long> programIdMap) {
        // A null export means there is nothing to attach.
        if (customFieldExportData == null) {
            return;
        }

        // Plans run before programs. Each batch catches its own exception, so a plan failure does
        // not stop the program fields from being imported.
        importPlanCustomFields(customFieldExportData.getPlanCustomFields(), planIdMap);
        importProgramCustomFields(customFieldExportData.getProgramCustomFields(), programIdMap);
    }

    private void importPlanCustomFields(
            final Map<Long, List<PlanCustomFieldData>> planCustomFields,
            final Map<Long, Long> planIdMap) {
        // Both null and empty mean there are no plan fields to attach.
        if (planCustomFields == null || planCustomFields.isEmpty()) {
            return;
        }

        // Example: exported fields {5→[a,b], 6→[c]} with planIdMap {5→50} produce one batch of two
        // requests for plan 50. Plan 6 is dropped silently because it has no mapping.
        planCustomFields.entrySet().stream()
            .filter(planEntry -> planIdMap.containsKey(planEntry.getKey()))
            .forEach(planEntry -> {
                final Long sourcePlanId = planEntry.getKey();
                final Long targetPlanId = planIdMap.get(sourcePlanId);
                // Only the plan id is translated. Each field id and its filtering flag are passed
                // exactly as exported.
                final List<PlanCustomFieldRequest> planCustomFieldRequests = planEntry.getValue()
                        .stream()
                        .map(planCustomFieldData -> new PlanCustomFieldRequest(
                                targetPlanId,
                                planCustomFieldData.getId(),
                                planCustomFieldData.isFilteringAllowed()))
                        .toList();
                // All of a plan's fields go in a single batch, so a failure is audited once per
                // plan, not once per field.
                try {
                    planCustomFieldService.addCustomFieldsToPlan(new PlanCustomFieldBatchOperationRequest(planCustomFieldRequests));
                } catch (Exception e) {
                    logPlanCustomFieldImportError(sourcePlanId);
                    LOGGER.error("Failed to add custom fields to source plan {}, target plan {}", sourcePlanId, targetPlanId, e);
                }
            });
    }

    private void importProgramCustomFields(
            final Map<Long, Set<Long>> programCustomFields,
            final Map<Long, Long> programIdMap) {
        // An empty map needs no separate check, because streaming it does nothing.
        if (programCustomFields == null) {
            return;
        }
        programCustomFields.entrySet().stream()
            .filter(programEntry -> programIdMap.containsKey(programEntry.getKey()))
            .forEach(programEntry -> {
                final Long sourceProgramId = programEntry.getKey();
                final Long targetProgramId = programIdMap.get(sourceProgramId);
                // The exported field id set is passed as it is, with no remapping of field ids.
                final Set<Long> targetCustomFieldIds = programEntry.getValue();
                try {
                    programCustomFieldService.addCustomFieldsToProgram(new ProgramCustomFieldBatchOperationRequest(targetProgramId, targetCustomFieldIds));
                } catch (Exception e) {
                    logProgramCustomFieldImportError(sourceProgramId);
                    LOGGER.error("Failed to add custom fields to source program {}, target program {}", sourceProgramId, targetProgramId, e);
                }
            });
    }

    /**
     * The audit attribute carries the source plan id, not the target one, so it can be traced back
     * to the export.
     */
    private void logPlanCustomFieldImportError(final Long sourcePlanId) {
        final AuditAttribute planIdAttribute = AuditAttribute
                .fromI18nKeys("rm.jpo.audit.event.attribute.source.plan.id", sourcePlanId.toString())
                .build();
        auditHelper.logImportObjectError(PLAN_CUSTOM_FIELD_IMPORT_ERROR_KEY, List.of(planIdAttribute));
    }

    /**
     * The audit attribute likewise carries the source program id.
     */
    private void logProgramCustomFieldImportError(final Long sourceProgramId) {
        final AuditAttribute programIdAttribute = AuditAttribute
                .fromI18nKeys("rm.jpo.audit.event.attribute.program.id", sourceProgramId.toString())
                .build();
        auditHelper.logImportObjectError(PROGRAM_CUSTOM_FIELD_IMPORT_ERROR_KEY, List.of(programIdAttribute));
    }
}
