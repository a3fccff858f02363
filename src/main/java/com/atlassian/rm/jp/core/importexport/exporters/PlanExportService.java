/*
 * Collects every plan with its permission holders for export, and returns empty data instead of
 * throwing. exportData loads all plan ids, fetches the full plans without permission checks, and
 * then passes that list to getPlanPermissions. getPlanPermissions queries each plan's permissions
 * separately, so a failing plan loses only its own entry. Failures go both to the SLF4J log and,
 * through the shared audit helper, into export error audit events keyed by the constants below.
 */
package com.atlassian.rm.jp.core.importexport.exporters;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.PermissionData;
import com.atlassian.rm.jp.core.importexport.data.PlanExportData;
import com.atlassian.rm.jpo.api.permissions.data.Permission;
import com.atlassian.rm.jpo.core.permissions.PermissionQueryResult;
import com.atlassian.rm.jpo.core.permissions.PlanPermissionService;
import com.atlassian.rm.jpo.core.plan.PlanService;
import com.atlassian.rm.jpo.core.plan.data.DeepPlan;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jp.core.importexport.exporters.PlanExportService")
public class PlanExportService {
    private static final Logger log = LoggerFactory.getLogger(PlanExportService.class);
    /**
     * Audit summary key for a failure of the whole plan export; that event carries no attributes.
     */
    private static final String PLANS_EXPORT_FAILED_KEY = "rm.jpo.audit.event.export.error.plan.title";
    /**
     * Audit summary key for a single plan whose permissions could not be read; it is paired with
     * the source plan id attribute.
     */
    private static final String PLAN_PERMISSIONS_EXPORT_FAILED_KEY =
            "rm.jpo.audit.event.export.error.plan.permissions.title";

    private final PlanService planService;
    private final PlanPermissionService planPermissionService;
    private final ImportExportAuditHelper auditHelper;

    @Autowired
    public PlanExportService(
            final PlanService planService,
            final PlanPermissionService planPermissionService,
            final ImportExportAuditHelper auditHelper) {
        this.planService = planService;
        this.planPermissionService = planPermissionService;
        this.auditHelper = auditHelper;
    }

    /**
     * Any exception while listing or loading plans discards everything and yields an empty plan
     * list and map, so callers never receive a partial plan list.
     */
    public PlanExportData exportData() {
        try {
            Set<Long> planIds = planService.getAllPlanIds();
            // Skipping permission checks lets the export cover every plan whatever the current
            // user, and toList gives an unmodifiable list.
            List<DeepPlan> plans = planService.findAllWithoutPermissionChecks(planIds).stream().toList();
            Map<Long, List<PermissionData>> planPermissions = getPlanPermissions(plans);
            return new PlanExportData(plans, planPermissions);
        } catch(Exception e) {
            log.error("Error while exporting plans", e);
            logExportError();
            return new PlanExportData(Collections.emptyList(), Collections.emptyMap());
        }
    }

    /**
     * Each plan runs in its own try, so an error on one plan is logged and audited with that
     * plan's id and the loop continues. The outer catch returns an empty map, meaning no
     * permissions are exported at all.
     */
    private Map<Long, List<PermissionData>> getPlanPermissions(final List<DeepPlan> plans) {
        try {
            final Map<Long, List<PermissionData>> allPlanPermissions = new HashMap<>();
            for (final DeepPlan plan : plans) {
                try {
                    final PermissionQueryResult permissionQueryResult =
                            planPermissionService.getPermissions(plan.getId());
                    final List<PermissionData> planPermissions = permissionQueryResult.getPermissionHolders().stream()
                            .map(permissionHolder -> {
                                // The name is the user name if present, else the display name,
                                // else null; because orElse evaluates its argument eagerly,
                                // getDisplayName runs for every holder.
                                final String permissionHolderName = permissionQueryResult
                                        .getUserName(permissionHolder)
                                        .orElse(permissionQueryResult
                                                .getDisplayName(permissionHolder)
                                                .orElse(null));
                                // Permissions are stored as a set of their int values, so
                                // duplicates collapse and order is lost.
                                final Set<Integer> permissionHolderPermissions =
                                        permissionQueryResult.getPermissions(permissionHolder).stream()
                                                .map(Permission::intValue)
                                                .collect(Collectors.toSet());

                                return new PermissionData(
                                        permissionHolder, permissionHolderPermissions, permissionHolderName);
                            })
                            .collect(Collectors.toList());
                    // Plans without holders get no key, so a missing key means either no holders
                    // or a failed query.
                    if (!planPermissions.isEmpty()) {
                        allPlanPermissions.put(plan.getId(), planPermissions);
                    }
                } catch (final Exception e) {
                    log.error(
                            "Failed to get plan permissions for plan {}: {}",
                            plan.getId(),
                            plan.getTitle(),
                            e);
                    logPlanPermissionExportError(plan.getId());
                }
            }
            return allPlanPermissions;
        } catch (final Exception e) {
            log.error("Error while exporting plans plan permissions, no plan permissions were exported.", e);
            return Collections.emptyMap();
        }
    }

    private void logExportError() {
        auditHelper.logExportObjectError(PLANS_EXPORT_FAILED_KEY, List.of());
    }

    /**
     * Records one plan's failure with its id as a text attribute.
     */
    private void logPlanPermissionExportError(final Long sourcePlanId) {
        final AuditAttribute planIdAttribute = AuditAttribute.fromI18nKeys(
                        "rm.jpo.audit.event.attribute.source.plan.id", String.valueOf(sourcePlanId))
                .build();
        auditHelper.logExportObjectError(PLAN_PERMISSIONS_EXPORT_FAILED_KEY, List.of(planIdAttribute));
    }
}
