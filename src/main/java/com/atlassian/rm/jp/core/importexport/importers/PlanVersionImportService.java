/*
 * Recreates plan version records for plans that were already imported, translating exported plan
 * ids and cross-project version ids through the caller's mappings. Each exported version is
 * handled on its own. An unmapped plan is audited and skipped, an unmapped cross-project version
 * id becomes empty, and the version id is passed on unchanged. An exception from one entry is
 * audited and logged, and the loop continues with the next entry.
 */
package com.atlassian.rm.jp.core.importexport.importers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.PlanVersionExportData;
import com.atlassian.rm.jpo.core.version.VersionService;
import com.atlassian.rm.jpo.core.version.data.PlanVersion;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Handler for PlanVersion imports.
 */
@Component("com.atlassian.rm.jp.core.importexport.importers.PlanVersionImportService")
public class PlanVersionImportService
{
    private static final Logger log = LoggerFactory.getLogger(PlanVersionImportService.class);

    private static final String PLAN_VERSION_IMPORT_ERROR_KEY =
            "rm.jpo.audit.event.import.error.plan.version.title";
    private final VersionService versionService;
    private final ImportExportAuditHelper auditHelper;

    @Autowired
    public PlanVersionImportService(final VersionService versionService, final ImportExportAuditHelper auditHelper)
    {
        this.versionService = versionService;
        this.auditHelper = auditHelper;
    }

    /**
     * Imports the provided data.
     *
     * @param planVersionExportData contains data on plan versions.
     * @param planIdMapping map of (old plan id -> created plan id).
     * @param xProjectVersionIdMapping map of (old xproject version id -> created xproject version id).
     */
    public void importData(final PlanVersionExportData planVersionExportData,
        final Map<Long, Long> planIdMapping, final Map<Long, Long> xProjectVersionIdMapping)
    {
        // A null export or a null version list means there is nothing to import.
        if (planVersionExportData == null || planVersionExportData.planVersions() == null)
        {
            return;
        }
        for (PlanVersion planVersion : planVersionExportData.planVersions())
        {
            try
            {
                // The lookup uses the exported plan id, so the plan mapping must already hold the
                // new ids of the imported plans. A plan that failed to import has no entry and
                // leads to the skip below.
                Long planId = planIdMapping.get(planVersion.getPlanId());
                if (planId == null)
                {
                    logPlanIdNotFoundError(planVersion.getPlanId(), planVersion.getVersionId());

                    log.debug("Plan ID {} not found in mapping. Skipping plan version with version ID {}", planVersion.getPlanId(), planVersion.getVersionId());

                    continue;
                }

                // The version id is kept exactly as exported; only the plan id and the
                // cross-project version id are remapped.
                long versionId = planVersion.getVersionId();

                Optional<Long> xProjectVersionId = planVersion.getXProjectVersionId();

                // With a mapping of {10 -> 55}, an exported id of 10 becomes 55 and an id of 11
                // becomes empty. An id that is absent stays absent. An unmapped id is therefore
                // dropped rather than kept, and this does not stop the version from being added.
                if (xProjectVersionId.isPresent())
                {
                    if (xProjectVersionIdMapping.containsKey(xProjectVersionId.get()))
                    {
                        xProjectVersionId = Optional.of(xProjectVersionIdMapping.get(xProjectVersionId.get()));
                    }
                    else
                    {
                        log.debug("XProjectVersion ID {} not found in mapping for plan version with version ID {}.", xProjectVersionId, versionId);
                        xProjectVersionId = Optional.empty();
                    }
                }

                // Any exception thrown here lands in the catch below, so a failure affects only
                // this one version.
                versionService.addPlanVersion(
                        planId,
                        versionId,
                        xProjectVersionId
                );
            }
            catch (Exception e)
            {
                // Both audit attributes carry the exported plan and version ids, not the mapped
                // ones.
                logPlanVersionImportError(planVersion.getPlanId(), planVersion.getVersionId());

                log.error("Error while importing plan version for plan {} and version {}. Skipping",
                    planVersion.getPlanId(), planVersion.getVersionId(), e);
            }
        }
    }

    /**
     * Audits a failure of the add call under its own summary key, with the plan id and version id
     * as attributes.
     */
    private void logPlanVersionImportError(final long planId, final long versionId)
    {
        AuditAttribute planIdAttribute = AuditAttribute
                .fromI18nKeys("rm.jpo.audit.event.attribute.source.plan.id", String.valueOf(planId))
                .build();
        AuditAttribute versionIdAttribute = AuditAttribute
                .fromI18nKeys("rm.jpo.audit.event.attribute.source.version.id", String.valueOf(versionId))
                .build();

        auditHelper.logImportObjectError(PLAN_VERSION_IMPORT_ERROR_KEY, List.of(planIdAttribute, versionIdAttribute));
    }

    /**
     * Uses a separate summary key from logPlanVersionImportError, so the audit log tells a missing
     * plan apart from a failed add.
     */
    private void logPlanIdNotFoundError(final long planId, final long versionId)
    {
        String auditSummaryKey = "rm.jpo.audit.event.import.error.plan.version.plan.not.found.title";

        AuditAttribute planIdAttribute = AuditAttribute
                .fromI18nKeys("rm.jpo.audit.event.attribute.source.plan.id", String.valueOf(planId))
                .build();
        AuditAttribute versionIdAttribute = AuditAttribute
                .fromI18nKeys("rm.jpo.audit.event.attribute.source.version.id", String.valueOf(versionId))
                .build();

        auditHelper.logImportObjectError(auditSummaryKey, List.of(planIdAttribute, versionIdAttribute));
    }
}
