/*
 * Recreates exported cross-project releases under their plans' new ids and records each old
 * release id against the release it creates. importData walks the exported releases one at a time
 * and looks up the new plan id in planIdMapping. It creates the release through
 * XProjectVersionService and writes the old-to-new pair into xProjectVersionIdMapping.
 * DefaultCombinedImportService later passes that map to the plan version, scenario and saved view
 * imports. A release is skipped and written to the audit log when its plan has no mapping, when it
 * has no title, or when creation throws, and the loop then moves on to the next release.
 */
package com.atlassian.rm.jp.core.importexport.importers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.CrossProjectReleaseExportData;
import com.atlassian.rm.jpo.core.xprojectversion.XProjectVersionService;
import com.atlassian.rm.jpo.core.xprojectversion.data.XProjectVersion;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(value = "com.atlassian.rm.jp.core.importexport.importers.CrossProjectReleaseImportService")
public class CrossProjectReleaseImportService {

    private static final Logger log = LoggerFactory.getLogger(CrossProjectReleaseImportService.class);

    /**
     * Audit summary key for a missing title or an exception during creation; an unmapped plan is
     * audited under its own key instead.
     */
    private static final String CROSS_PROJECT_RELEASE_IMPORT_ERROR_KEY =
            "rm.jpo.audit.event.import.error.cross.project.release.title";

    private final XProjectVersionService xProjectVersionService;
    private final ImportExportAuditHelper auditHelper;

    @Autowired
    public CrossProjectReleaseImportService(final XProjectVersionService xProjectVersionService,
                                            final ImportExportAuditHelper auditHelper) {
        this.xProjectVersionService = xProjectVersionService;
        this.auditHelper = auditHelper;
    }

    /**
     * planIdMapping must already hold the plan mappings when this is called, and only
     * xProjectVersionIdMapping is written. Example: release 7 in source plan 3, planIdMapping
     * {3→40}, and create returns 912, so 7→912 is added.
     */
    public void importData(
            final CrossProjectReleaseExportData crossProjectReleaseExportData,
            final Map<Long, Long> planIdMapping,
            final Map<Long, Long> xProjectVersionIdMapping) {
        // A null export, or a null release list, counts as nothing to import and leaves
        // xProjectVersionIdMapping unchanged.
        if (crossProjectReleaseExportData == null || crossProjectReleaseExportData.crossProjectReleases() == null) {
            return;
        }
        for (XProjectVersion crossProjectRelease : crossProjectReleaseExportData.crossProjectReleases()) {
            try {
                // get/update planId
                final Long newPlanId = planIdMapping.get(crossProjectRelease.getPlanId());
                // Map.get returns null for an absent key. Because the release is skipped, its old
                // id never enters xProjectVersionIdMapping, so later imports see it as unmapped.
                if (newPlanId == null) {
                    logPlanIdNotFoundError(crossProjectRelease.getId(), crossProjectRelease.getPlanId());
                    log.debug(
                        "Plan ID {} not found in mapping. Skipping cross-project release with ID {}",
                        crossProjectRelease.getPlanId(),
                        crossProjectRelease.getId()
                    );
                    continue;
                }

                final Optional<String> title = crossProjectRelease.getTitle();
                // A release cannot be created without a name, so an empty title is audited with
                // "Missing name" in the name attribute and the release is skipped.
                if (title.isEmpty()) {
                    logCrossProjectReleaseImportError(String.valueOf(crossProjectRelease.getId()), "Missing name");
                    log.debug(
                        "Cross-project release {} has no title. Skipping",
                        crossProjectRelease.getId()
                    );
                    continue;
                }

                final String name = title.get();
                final long oldXProjectVersionId = crossProjectRelease.getId();
                // Creation runs only after both checks pass, so nothing is created for an unmapped
                // plan or an untitled release.
                final long newXProjectVersionId = xProjectVersionService.create(newPlanId, name);

                // The mapping is recorded only after create returns, so if create throws, no entry
                // is added for this release.
                xProjectVersionIdMapping.put(oldXProjectVersionId, newXProjectVersionId);
            } catch (Exception e) {
                // The audit entry uses the release title when there is one and "Unknown"
                // otherwise.
                logCrossProjectReleaseImportError(String.valueOf(crossProjectRelease.getId()),
                        crossProjectRelease.getTitle().orElse("Unknown"));
                log.error("Error while importing cross-project release {}. Skipping", crossProjectRelease.getId(), e);
            }
        }
    }

    /**
     * Records the source release id and a name under the shared release error key; callers pass
     * either the title or a reason as the name.
     */
    private void logCrossProjectReleaseImportError(final String itemKey, final String name) {
        AuditAttribute itemKeyAttribute = AuditAttribute
                .fromI18nKeys("rm.jpo.audit.event.attribute.source.cross.project.release.id", itemKey)
                .build();
        AuditAttribute nameAttribute = AuditAttribute
                .fromI18nKeys("rm.jpo.audit.event.attribute.source.cross.project.release.name", name)
                .build();
        auditHelper.logImportObjectError(CROSS_PROJECT_RELEASE_IMPORT_ERROR_KEY, List.of(itemKeyAttribute, nameAttribute));
    }

    /**
     * Records both the release id and the unmapped source plan id, under a summary key kept
     * separate from other release errors.
     */
    private void logPlanIdNotFoundError(final long crossProjectReleaseId, final long planId) {
        String auditSummaryKey = "rm.jpo.audit.event.import.error.cross.project.release.plan.not.found.title";
        AuditAttribute itemKeyAttribute = AuditAttribute
            .fromI18nKeys("rm.jpo.audit.event.attribute.source.cross.project.release.id", String.valueOf(crossProjectReleaseId))
            .build();
        AuditAttribute planIdAttribute = AuditAttribute
            .fromI18nKeys("rm.jpo.audit.event.attribute.source.plan.id", String.valueOf(planId))
            .build();
        auditHelper.logImportObjectError(
                "rm.jpo.audit.event.import.error.cross.project.release.plan.not.found.title",
                List.of(itemKeyAttribute, planIdAttribute)
            );
    }
}
