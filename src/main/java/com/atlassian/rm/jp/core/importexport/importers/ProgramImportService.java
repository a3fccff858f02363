/*
 * Recreates exported programs. For each program, it maps the exported plan ids to new ids through
 * the caller's plan map, creates the program and records the old-to-new program id in the caller's
 * map. It then re-establishes each exported permission on the new program. Failures are contained
 * at three levels: a missing plan is logged and dropped while the program is still created, a
 * failed permission value is logged and the remaining values continue, and any other exception for
 * a program is logged before the loop moves on to the next program. Each failure goes both to the
 * SLF4J log and to an audit event through the audit helper, keyed by one of the three i18n summary
 * keys.
 */
package com.atlassian.rm.jp.core.importexport.importers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.PermissionData;
import com.atlassian.rm.jp.core.importexport.data.ProgramData;
import com.atlassian.rm.jp.core.importexport.data.ProgramExportData;
import com.atlassian.rm.jpo.api.permissions.data.Permission;
import com.atlassian.rm.jpo.core.permissions.ProgramPermissionService;
import com.atlassian.rm.jpo.core.permissions.data.PermissionAssignment;
import com.atlassian.rm.jpo.core.program.CreateProgramRequest;
import com.atlassian.rm.jpo.core.program.ProgramService;
import com.atlassian.rm.jpo.env.permissions.PermissionHolder;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Responsible for importing program related data from an export.
 */
@Component("com.atlassian.rm.jp.core.importexport.importers.ProgramImportService")
public class ProgramImportService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ProgramImportService.class);
    /**
     * I18n summary keys for the audit events: a whole-program failure, a plan id absent from the
     * plan map, and a single permission that could not be established.
     */
    private static final String PROGRAM_IMPORT_FAILURE_KEY = "rm.jpo.audit.event.import.error.plugin.program.plan.title";
    private static final String PROGRAM_IMPORT_PLAN_FAILURE_KEY = "rm.jpo.audit.event.import.error.plugin.program.plan.not.found.title";
    private static final String PROGRAM_IMPORT_PERMISSION_FAILURE_KEY = "rm.jpo.audit.event.import.error.plugin.program.permission.title";

    private final ProgramPermissionService programPermissionService;
    private final ProgramService programService;
    private final ImportExportAuditHelper auditHelper;

    @Autowired
    public ProgramImportService(final ProgramService programService, final ProgramPermissionService programPermissionService,
                                final ImportExportAuditHelper auditHelper)
    {
        this.programService = programService;
        this.programPermissionService = programPermissionService;

        this.auditHelper = auditHelper;
    }

    /**
     * Stores Programs from ProgramExportData
     *
     * @param programExportData the exported program data
     * @param planIds           the plan id map from the exported plans to the new plans ids
     * @param programIdMap      the program id map from the exported programs to the new program ids
     */
    public void importData(final ProgramExportData programExportData,
                           final Map<Long, Long> planIds, final Map<Long, Long> programIdMap)
    {
        // A null export or null program list means there is nothing to import, and the caller's
        // program map is left untouched; an empty list simply runs no iterations.
        if(programExportData == null || programExportData.programs() == null)
        {
            return;
        }

        for(ProgramData program : programExportData.programs())
        {
            // Whether the owner is one of the exported permission holders; if so, the owner's
            // permission entry is handed to program creation and skipped when adding permissions.
            boolean ownerHasPermission = program.getPermissions().stream().anyMatch(p ->
                    program.getOwner() != null && (p.getPermissionHolder().getKey().equals(program.getOwner())));

            // Declared outside the try so the plan lambda, the permission lambda and the catch
            // block can all refer to the source program.
            Long sourceProgramId = program.getId();

            try
            {
                Set<Long> originalPlanIds = program.getPlans();
                Set<Long> newPlanIds = originalPlanIds.stream()
                        .map(sourcePlanId -> {
                            // A source plan that was not imported has no entry in the map, so it
                            // comes back null, is logged and audited, and is then removed by the
                            // filter below; the program is still created without it. Example:
                            // plans {10, 11} with map {10→50} yield {50}, plus one audit event for
                            // plan 11.
                            Long newPlanId = planIds.getOrDefault(sourcePlanId, null);
                            if(newPlanId == null)
                            {
                                LOGGER.error("Failed to import source plan '{}' for source program '{}', plan was not found.", sourcePlanId, sourceProgramId);
                                logProgramPlanImportError(sourceProgramId, sourcePlanId);
                            }
                            return newPlanId;
                        })
                        .filter(Objects::nonNull)
                        .collect(Collectors.toSet());

                // ownerHasPermission is passed along so program creation can see whether the
                // export carries a permission entry for the owner.
                CreateProgramRequest createProgramRequest = new CreateProgramRequest(program.getTitle(),
                        program.getOwner(), program.getDescription(),
                        newPlanIds, ownerHasPermission);
                long newProgramId = programService.create(createProgramRequest);
                // The mapping is recorded before permissions are added, so a later permission
                // failure leaves it in place; if create throws, no entry is written for this
                // program.
                programIdMap.put(sourceProgramId, newProgramId);

                // The owner's entry is skipped only when ownerHasPermission is true; otherwise
                // every entry is applied. Example: with owner 'a' and holders 'a' and 'b', only
                // 'b' is established here.
                program.getPermissions()
                        .stream()
                        .filter(programPermission -> !ownerHasPermission || !programPermission.getPermissionHolder().getKey().equals(program.getOwner()))
                        .forEach(programPermission -> addProgramPermission(sourceProgramId, newProgramId, programPermission));
            }
            catch(Exception e)
            {
                // Any exception from plan mapping, creation or permission filtering lands here,
                // and the loop continues with the next program. If the failure came after create,
                // the new program and its map entry remain.
                LOGGER.error("Failed to import source program '{}'", sourceProgramId, e);
                logProgramImportError(sourceProgramId);
            }
        }
    }

    /**
     * Establishes every permission value of one holder on the new program, making one
     * establishPermission call per value. Each value is converted with Permission.fromIntValue. An
     * exception for one value is logged and audited, and the remaining values still run.
     */
    private void addProgramPermission(final Long sourceProgramId, final Long newProgramId,
                                      final PermissionData programPermission) {
        PermissionHolder programPermissionHolder = programPermission.getPermissionHolder();
        programPermission.getPermissions()
                .forEach(programPermissionValue -> {
                    try
                    {
                        programPermissionService.establishPermission(newProgramId,
                                new PermissionAssignment(programPermissionHolder, Permission.fromIntValue(programPermissionValue)));
                    }
                    catch(Exception e)
                    {
                        LOGGER.error("Failed to create permission '{}' on source program '{}', for user '{}'", programPermissionValue, sourceProgramId, programPermission.getUsername(), e);
                        logProgramPermissionImportError(sourceProgramId, programPermissionHolder, programPermissionValue);
                    }
                });
    }

    /**
     * Audits a whole-program failure with the source program id as its only attribute.
     */
    private void logProgramImportError(final Long programId)
    {
        AuditAttribute programIdAttribute = AuditAttribute.fromI18nKeys("rm.jpo.audit.event.attribute.source.program.id", String.valueOf(programId)).build();
        auditHelper.logImportObjectError(PROGRAM_IMPORT_FAILURE_KEY, List.of(programIdAttribute));
    }

    /**
     * Audits one failed permission with four attributes in this order: program id, holder type,
     * holder key and permission value.
     */
    private void logProgramPermissionImportError(final Long programId, final PermissionHolder permissionHolder, final Integer permissionValue)
    {
        AuditAttribute programIdAttribute = AuditAttribute.fromI18nKeys("rm.jpo.audit.event.attribute.source.program.id", String.valueOf(programId)).build();
        AuditAttribute programPermissionHolder = AuditAttribute.fromI18nKeys("rm.jpo.audit.event.attribute.source.permission.holder.id", permissionHolder.getKey()).build();

        auditHelper.logImportObjectError(PROGRAM_IMPORT_PERMISSION_FAILURE_KEY, List.of(
                programIdAttribute,
                auditHelper.getPermissionTypeAuditAttribute(permissionHolder.getType()),
                programPermissionHolder,
                auditHelper.getPermissionValueAuditAttribute(Permission.fromIntValue(permissionValue))));
    }

    /**
     * Audits a plan id missing from the plan map, together with the source program that referenced
     * it.
     */
    private void logProgramPlanImportError(final Long programId, final Long planId)
    {
        AuditAttribute programIdAttribute = AuditAttribute.fromI18nKeys("rm.jpo.audit.event.attribute.source.program.id", String.valueOf(programId)).build();
        AuditAttribute planIdAttribute = AuditAttribute.fromI18nKeys("rm.jpo.audit.event.attribute.source.plan.id", String.valueOf(planId)).build();
        auditHelper.logImportObjectError(PROGRAM_IMPORT_PLAN_FAILURE_KEY, List.of(programIdAttribute, planIdAttribute));
    }
}
