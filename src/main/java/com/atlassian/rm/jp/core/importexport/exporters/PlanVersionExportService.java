/*
 * Exports the versions of every plan as one list. It reads all plan ids from the plan service and
 * passes them to the version service in a single call. Any exception is audited with a fixed
 * summary key, logged, and replaced by an empty result so the surrounding export can go on.
 */
package com.atlassian.rm.jp.core.importexport.exporters;

import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.PlanVersionExportData;
import com.atlassian.rm.jpo.core.plan.PlanService;
import com.atlassian.rm.jpo.core.version.VersionService;
import com.atlassian.rm.jpo.core.version.data.PlanVersion;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jp.core.importexport.exporters.PlanVersionExportService")
public class PlanVersionExportService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlanVersionExportService.class);
    private static final String PLAN_VERSION_EXPORT_ERROR_KEY =
            "rm.jpo.audit.event.export.error.plan.version.title";

    private final VersionService versionService;
    private final PlanService planService;
    private final ImportExportAuditHelper auditHelper;

    @Autowired
    public PlanVersionExportService(
            final VersionService versionService,
            final PlanService planService,
            final ImportExportAuditHelper auditHelper) {
        this.versionService = versionService;
        this.planService = planService;
        this.auditHelper = auditHelper;
    }

    public PlanVersionExportData exportData() {
        try {
            final Set<Long> planIds = planService.getAllPlanIds();
            // With no plans, the version service is never called and an empty list is returned.
            if (planIds.isEmpty()) {
                return new PlanVersionExportData(Collections.emptyList());
            }

            final List<PlanVersion> allPlanVersions =  versionService.getPlanVersions(planIds);
            return new PlanVersionExportData(allPlanVersions);
        } catch (final Exception e) {
            // The audit event is written before the log entry, and neither names a plan, because
            // the failure covers the whole batch.
            logExportError();
            LOGGER.error("An error occurred while exporting Plan Version data", e);
            return new PlanVersionExportData(Collections.emptyList());
        }
    }

    private void logExportError() {
        // Uses the helper overload that takes only a summary key and no attributes.
        auditHelper.logExportObjectError(PLAN_VERSION_EXPORT_ERROR_KEY);
    }

}
