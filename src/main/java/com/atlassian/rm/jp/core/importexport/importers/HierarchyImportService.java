/*
 * Applies a hierarchy configuration taken from imported data. Missing data or a missing
 * configuration is ignored. Otherwise the configuration goes to the hierarchy service. If that
 * call throws, one import-error audit event per level is recorded, and then the exception is
 * logged. The failure is not rethrown, so the caller continues after a hierarchy that could not be
 * set.
 */
package com.atlassian.rm.jp.core.importexport.importers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.HierarchyExportData;
import com.atlassian.rm.jpo.core.hierarchy.HierarchyConfigurationService;
import com.atlassian.rm.jpo.core.hierarchy.data.HierarchyConfiguration;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jp.core.importexport.importers.HierarchyImportService")
public class HierarchyImportService {
    private static final Logger log = LoggerFactory.getLogger(HierarchyImportService.class);

    private final HierarchyConfigurationService hierarchyConfigurationService;
    private final ImportExportAuditHelper auditHelper;

    @Autowired
    public HierarchyImportService(
            final HierarchyConfigurationService hierarchyConfigurationService,
            final ImportExportAuditHelper auditHelper) {

        this.hierarchyConfigurationService = hierarchyConfigurationService;
        this.auditHelper = auditHelper;
    }

    public void importData(final HierarchyExportData data) {
        // A null configuration is what the exporter produces after a read failure. The Gson
        // conversion produces it for an empty or failed level list. Such input is therefore a
        // no-op rather than an attempt to set an empty hierarchy.
        if (data == null || data.hierarchyConfiguration() == null) {
            return;
        }

        try {
            hierarchyConfigurationService.set(data.hierarchyConfiguration());
        } catch (Exception e) {
            // The configuration passed in is audited, not the stored one, so the events describe
            // what the import tried to set.
            logHierarchyImportError(data.hierarchyConfiguration());
            log.error("Error while importing hierarchy configuration", e);
        }
    }

    private void logHierarchyImportError(HierarchyConfiguration hierarchyConfiguration) {
        String auditSummaryKey = "rm.jpo.audit.event.import.error.hierarchy.title";
        // One event per level, each with the same summary key. A three-level configuration yields
        // three events, and an empty level list yields none.
        hierarchyConfiguration.getLevels().forEach(level -> {
            AuditAttribute levelNameAttribute = AuditAttribute.fromI18nKeys(
                    "rm.jpo.audit.event.attribute.source.hierarchy.level.name",
                    level.getTitle()).build();

            // The issue type ids are recorded as their collection's toString text.
            AuditAttribute levelIssueTypeIdsAttribute = AuditAttribute.fromI18nKeys(
                    "rm.jpo.audit.event.attribute.transformed.issue.type.ids",
                    level.getIssueTypeIds().toString()).build();

            auditHelper.logImportObjectError(
                    "rm.jpo.audit.event.import.error.hierarchy.title",
                    List.of(
                            levelNameAttribute,
                            levelIssueTypeIdsAttribute
                    ));
        });
    }
}
