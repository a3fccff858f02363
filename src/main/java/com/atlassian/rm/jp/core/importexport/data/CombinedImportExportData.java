/*
 * Bundles every exported section into one immutable record: teams, plans, plan versions,
 * cross-project releases, scenarios, plugin permissions, custom fields, programs, saved views
 * keyed by Long, and the Jira data.
 */
package com.atlassian.rm.jp.core.importexport.data;

import com.atlassian.rm.jpo.core.savedview.data.SavedView;

import java.util.List;
import java.util.Map;

public record CombinedImportExportData(
    TeamExportData teams,
    PlanExportData plans,
    PlanVersionExportData planVersions,
    CrossProjectReleaseExportData crossProjectReleases,
    ScenarioExportData scenarios,
    PluginPermissionsExportData pluginPermissions,
    CustomFieldExportData customFieldData,
    ProgramExportData programData,
    Map<Long, List<SavedView>> savedViews,
    JiraExportData jira) {
  /**
   * Builds a new record that reuses every other component reference and replaces only the Jira
   * data, because record components cannot be reassigned.
   */
  public CombinedImportExportData withJiraData(final JiraExportData jira) {
    return new CombinedImportExportData(
        teams,
        plans,
        planVersions,
        crossProjectReleases,
        scenarios,
        pluginPermissions,
        customFieldData,
        programData,
        savedViews,
        jira);
  }
}
