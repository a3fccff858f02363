/*
 * Exports the current hierarchy configuration as HierarchyExportData. If reading the configuration
 * throws, the exception is not passed on. Instead, an export-error audit event is recorded, the
 * exception is logged with its stack trace, and data holding a null configuration is returned.
 */
package com.atlassian.rm.jp.core.importexport.exporters;

import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.HierarchyExportData;
import com.atlassian.rm.jpo.core.hierarchy.HierarchyConfigurationService;
import com.atlassian.rm.jpo.core.hierarchy.data.HierarchyConfiguration;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jp.core.importexport.exporters.HierarchyExportService")
public class HierarchyExportService {
    private static final Logger log = LoggerFactory.getLogger(HierarchyExportService.class);

    private final HierarchyConfigurationService hierarchyConfigurationService;
    private final ImportExportAuditHelper auditHelper;

    @Autowired
    public HierarchyExportService(
            final HierarchyConfigurationService hierarchyConfigurationService,
            final ImportExportAuditHelper auditHelper) {

        this.hierarchyConfigurationService = hierarchyConfigurationService;
        this.auditHelper = auditHelper;
    }

    public HierarchyExportData exportData() {
        try {
            HierarchyConfiguration hierarchyConfiguration = hierarchyConfigurationService.get();
            return new HierarchyExportData(hierarchyConfiguration);
        } catch (Exception e) {
            // The audit event is recorded before the error is logged.
            logExportError();
            log.error("Error while exporting hierarchy configuration", e);
        }
        // Reached only after a failure. The null configuration makes HierarchyImportService treat
        // this data as nothing to import.
        return new HierarchyExportData(null);
    }

    private void logExportError() {
        String auditSummaryKey = "rm.jpo.audit.event.export.error.hierarchy.title";

        // The event carries no attributes, because no configuration was read that could describe
        // the failure.
        auditHelper.logExportObjectError(
                "rm.jpo.audit.event.export.error.hierarchy.title",
                List.of());
    }
}
