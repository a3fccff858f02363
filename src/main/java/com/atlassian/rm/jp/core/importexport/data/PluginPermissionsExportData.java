/*
 * Holds the list of PluginPermission entries collected for export.
 */
package com.atlassian.rm.jp.core.importexport.data;

import com.atlassian.rm.jpo.bridges.roadmap.api.api.permissions.PluginPermission;

import java.util.List;

public record PluginPermissionsExportData(List<PluginPermission> pluginPermissions) {}
