/*
 * Exports every program with its plan ids and permission holders. exportData first maps all
 * programs to export data objects. It then fills each one in place with two independent lookups:
 * plan ids from plan persistence and permissions from the program permission service. Each lookup
 * has its own try, so a failure leaves only that field of that program unset and records an audit
 * event with the program's id and title. Only a failure to list the programs, or an exception
 * escaping the loop, empties the whole export.
 */
package com.atlassian.rm.jp.core.importexport.exporters;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.PermissionData;
import com.atlassian.rm.jp.core.importexport.data.ProgramExportData;
import com.atlassian.rm.jpo.api.permissions.data.Permission;
import com.atlassian.rm.jpo.core.permissions.PermissionQueryResult;
import com.atlassian.rm.jpo.core.permissions.ProgramPermissionService;
import com.atlassian.rm.jpo.core.plan.PlanPersistence;
import com.atlassian.rm.jpo.core.program.ProgramService;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jp.core.importexport.exporters.ProgramExportService")
public class ProgramExportService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProgramExportService.class);

    /**
     * Audit summary keys: one for losing the whole program list, and one each for a single
     * program's plans or permissions.
     */
    private static final String PROGRAMS_FAILED_KEY = "rm.jpo.audit.event.export.error.programs.title";
    private static final String PROGRAM_PLANS_FAILED_KEY = "rm.jpo.audit.event.export.error.program.plans.title";
    private static final String PROGRAM_PERMISSIONS_FAILED_KEY =
            "rm.jpo.audit.event.export.error.program.permissions.title";

    private final ProgramPermissionService programPermissionService;

    private final PlanPersistence planPersistence;
    private final ImportExportAuditHelper auditHelper;

    final ProgramService programService;

    @Autowired
    public ProgramExportService(
            final PlanPersistence planPersistence,
            final ProgramService programService,
            final ProgramPermissionService programPermissionService,
            final ImportExportAuditHelper auditHelper) {

        this.planPersistence = planPersistence;
        this.programPermissionService = programPermissionService;
        this.programService = programService;
        this.auditHelper = auditHelper;
    }

    public ProgramExportData exportData() {
        try {
            // The list from toList is unmodifiable, but its ProgramData elements are still changed
            // through their setters in the loop below.
            final List<com.atlassian.rm.jp.core.importexport.data.ProgramData> programs =
                    programService.getAllPrograms().stream()
                            .map(com.atlassian.rm.jp.core.importexport.data.ProgramData::new)
                            .toList();

            // For each program, plans are loaded before permissions, but neither lookup uses the
            // other's result.
            programs.forEach(program -> {
                final long programId = program.getId();
                try {
                    // A program's plan ids come from plan persistence, not from the program
                    // service.
                    final Set<Long> programPlans = planPersistence.getPlanIdsByProgramId(programId);
                    program.setPlans(programPlans);
                } catch (final Exception e) {
                    logExportError(PROGRAM_PLANS_FAILED_KEY, programId, program.getTitle());
                    LOGGER.error(
                            "Failed to load plans for program id: '{}', title: '{}'",
                            programId,
                            program.getTitle(),
                            e);
                }

                try {
                    final PermissionQueryResult permissionQueryResult =
                            programPermissionService.getPermissions(programId);
                    final List<PermissionData> programPermissions =
                            permissionQueryResult.getPermissionHolders().stream()
                                    .map(permissionHolder -> {
                                        // The holder name is the user name if present, else the
                                        // display name, else null; both lookups run because orElse
                                        // evaluates its argument eagerly.
                                        final String permissionHolderName = permissionQueryResult
                                                .getUserName(permissionHolder)
                                                .orElse(permissionQueryResult
                                                        .getDisplayName(permissionHolder)
                                                        .orElse(null));
                                        // Permissions become a set of their int values, so
                                        // duplicates collapse.
                                        final Set<Integer> permissionHolderPermissions =
                                                permissionQueryResult.getPermissions(permissionHolder).stream()
                                                        .map(Permission::intValue)
                                                        .collect(Collectors.toSet());

                                        return new PermissionData(
                                                permissionHolder, permissionHolderPermissions, permissionHolderName);
                                    })
                                    .collect(Collectors.toList());
                    // An empty list is still set, so after a successful query the program has a
                    // permission list, possibly empty; a failed query leaves the field unset.
                    program.setPermissions(programPermissions);
                } catch (final Exception e) {
                    logExportError(PROGRAM_PERMISSIONS_FAILED_KEY, programId, program.getTitle());
                    LOGGER.error(
                            "Failed to load permissions for program id: '{}', title: '{}'",
                            programId,
                            program.getTitle(),
                            e);
                }
            });

            return new ProgramExportData(programs);
        } catch (final Exception e) {
            logExportError();
            LOGGER.error("Failed to load programData while exporting, no programData could be exported.", e);
            return new ProgramExportData(List.of());
        }
    }

    /**
     * Builds the per-program audit event from id and title attributes; a program with no title is
     * recorded with an empty title string.
     */
    private void logExportError(
            final String auditSummary, final Long programId, final Optional<String> programTitle) {
        final AuditAttribute programIdAttribute = AuditAttribute.fromI18nKeys(
                        "rm.jpo.audit.event.attribute.program.id", programId.toString())
                .build();
        final AuditAttribute programTitleAttribute = AuditAttribute.fromI18nKeys(
                        "rm.jpo.audit.event.attribute.program.title", programTitle.orElse(""))
                .build();
        auditHelper.logExportObjectError(auditSummary, List.of(programIdAttribute, programTitleAttribute));
    }

    /**
     * Audit event for losing the whole program export; it has no attributes.
     */
    private void logExportError() {
        auditHelper.logExportObjectError(PROGRAMS_FAILED_KEY, List.of());
    }
}
