/*
 * Exports the system-wide plugin permissions by resolving the permission management bridge from
 * its proxy on each call and reading its system permissions. A failure to resolve the bridge and a
 * failure to read from it are handled the same way: an audit event, an error log entry and an
 * empty permission list.
 */
package com.atlassian.rm.jp.core.importexport.exporters;

import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.PluginPermissionsExportData;
import com.atlassian.rm.jpo.bridges.roadmap.api.api.permissions.PluginPermission;
import com.atlassian.rm.jpo.bridges.roadmap.api.api.permissions.PluginPermissionManagementServiceBridge;
import com.atlassian.rm.jpo.bridges.roadmap.api.api.permissions.PluginPermissionManagementServiceBridgeProxy;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jp.core.importexport.exporters.PluginPermissionsExportService")
public class PluginPermissionsExportService {

    private static final Log LOGGER = Log.with(PluginPermissionsExportService.class);
    private final PluginPermissionManagementServiceBridgeProxy pluginPermissionManagementServiceBridgeProxy;
    private final ImportExportAuditHelper auditHelper;

    @Autowired
    public PluginPermissionsExportService(
            final PluginPermissionManagementServiceBridgeProxy pluginPermissionManagementServiceBridgeProxy,
            final ImportExportAuditHelper auditHelper) {
        this.pluginPermissionManagementServiceBridgeProxy = pluginPermissionManagementServiceBridgeProxy;
        this.auditHelper = auditHelper;
    }

    public PluginPermissionsExportData exportData() {
        try {

            // The bridge is obtained at call time rather than in the constructor, so a failure to
            // get it surfaces inside this try and is reported as an export error.
            final PluginPermissionManagementServiceBridge bridge = pluginPermissionManagementServiceBridgeProxy.get();
            final List<PluginPermission> pluginPermissions = bridge.getSystemPermissions();
            return new PluginPermissionsExportData(pluginPermissions);

        } catch (final Exception ex) {
            logExportError();
            LOGGER.error("Something went wrong while exporting System Permissions.", ex);
            return new PluginPermissionsExportData(List.of());
        }
    }

    private void logExportError() {
        // Summary key for the audit event; it is sent with an empty attribute list because the
        // failure is not tied to any single permission.
        final String auditSummaryKey =  "rm.jpo.audit.event.export.error.plugin.permissions.title";
        auditHelper.logExportObjectError(auditSummaryKey, List.of());
    }
}
