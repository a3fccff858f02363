/*
 * Writes exported plugin system permissions in a single call through a bridge that a proxy
 * supplies at import time. If a PluginNotAvailableException is raised, no permissions are
 * imported. Each permission is then audited as its own error, with its target, permission level
 * and holder as attributes. That exception is the only one caught here, so any other exception
 * from the bridge propagates to the caller.
 */
package com.atlassian.rm.jp.core.importexport.importers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.common.bridges.api.plugins.PluginNotAvailableException;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.PluginPermissionsExportData;
import com.atlassian.rm.jpo.bridges.roadmap.api.api.permissions.PluginPermission;
import com.atlassian.rm.jpo.bridges.roadmap.api.api.permissions.PluginPermissionManagementServiceBridge;
import com.atlassian.rm.jpo.bridges.roadmap.api.api.permissions.PluginPermissionManagementServiceBridgeProxy;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Handler for PluginPermissions imports.
 */
@Component("com.atlassian.rm.jp.core.importexport.importers.PluginPermissionsImportService")
public class PluginPermissionsImportService
{
    private static final Log LOGGER = Log.with(PluginPermissionsImportService.class);

    private final PluginPermissionManagementServiceBridgeProxy pluginPermissionManagementServiceBridgeProxy;

    private final ImportExportAuditHelper auditHelper;

    @Autowired
    public PluginPermissionsImportService(final PluginPermissionManagementServiceBridgeProxy pluginPermissionManagementServiceBridgeProxy,
                                          final ImportExportAuditHelper auditHelper)
    {
        this.pluginPermissionManagementServiceBridgeProxy = pluginPermissionManagementServiceBridgeProxy;
        this.auditHelper = auditHelper;
    }

    /**
     * Fetch the PluginPermissionsManagementService dynamically and use it to write System Permissions to the database.
     *
     * @param pluginPermissionsExportData contains list of plugin permissions to write to database
     */
    public void importData(final PluginPermissionsExportData pluginPermissionsExportData)
    {
        // A null export or a null permission list means there is nothing to import. An empty list
        // still goes to the bridge.
        if(pluginPermissionsExportData == null || pluginPermissionsExportData.pluginPermissions() == null)
        {
            return;
        }
        try
        {
            // The bridge is resolved through the proxy on each import instead of being held as a
            // field.
            final PluginPermissionManagementServiceBridge bridge = this.pluginPermissionManagementServiceBridgeProxy.get();
            bridge.createSystemPermissions(pluginPermissionsExportData.pluginPermissions());
        }
        catch (PluginNotAvailableException ex)
        {
            // Because the whole batch is sent in one call, a failure means every permission in the
            // list is audited as not imported.
            logPluginPermissionsImportError(pluginPermissionsExportData.pluginPermissions());
            LOGGER.error("While importing ARJ System Permissions, was unable to resolve the permission proxy. No System Permissions were imported.", ex);
        }
    }

    private void logPluginPermissionsImportError(List<PluginPermission> pluginPermissions)
    {
        String auditSummaryKey = "rm.jpo.audit.event.import.error.plugin.permissions.title";

        // Each permission produces exactly one audit error, with five attributes.
        pluginPermissions.forEach(p -> {
            I18nHelper i18nHelper = auditHelper.getI18nHelper();

            AuditAttribute targetIdAttribute = AuditAttribute
                    .fromI18nKeys("rm.jpo.audit.event.attribute.source.permission.target.id", p.getTargetId())
                    .build();
            AuditAttribute targetTypeAttribute = AuditAttribute
                    .fromI18nKeys("rm.jpo.audit.event.attribute.source.permission.target.type", p.getTargetType())
                    .build();

            // Any value other than PERMISSION_VIEWER, including null, is reported with the edit
            // label.
            String permissionAttributeValueKey =
                    PluginPermission.PERMISSION_VIEWER.equals(p.getPermission())
                            ? "rm.jp.audit.event.attribute.permission.value.view"
                            : "rm.jp.audit.event.attribute.permission.value.edit";
            // The permission and holder type values are translated text from the I18nHelper,
            // whereas the ids and the target type are written as they are.
            AuditAttribute permissionAttribute = AuditAttribute
                    .fromI18nKeys("rm.jpo.audit.event.attribute.permission.value", i18nHelper.getText(permissionAttributeValueKey))
                    .build();

            AuditAttribute holderIdAttribute = AuditAttribute
                    .fromI18nKeys("rm.jpo.audit.event.attribute.source.permission.holder.id", p.getHolderId())
                    .build();

            // The comparison is exact and case-sensitive, so any holder type other than the string
            // "user", including null, is reported as a group.
            String holderTypeAttributeValueKey =
                    "user".equals(p.getHolderType())
                            ? "rm.jp.audit.event.attribute.permission.holder.type.user"
                            : "rm.jp.audit.event.attribute.permission.holder.type.group";
            AuditAttribute holderTypeAttribute = AuditAttribute
                    .fromI18nKeys("rm.jpo.audit.event.attribute.permission.holder.type", i18nHelper.getText(holderTypeAttributeValueKey))
                    .build();

            auditHelper.logImportObjectError(auditSummaryKey, List.of(targetIdAttribute, targetTypeAttribute, permissionAttribute, holderIdAttribute, holderTypeAttribute));
        });
    }
}
