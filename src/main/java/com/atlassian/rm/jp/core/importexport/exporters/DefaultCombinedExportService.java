/*
 * Builds the whole export by calling each section exporter once, in a fixed order, and packing the
 * results into one CombinedImportExportData. The scenario export receives the finished plan data.
 * The Jira export receives a combined record whose jira component is still null, so both must run
 * after the sections they read. The Jira result is then attached with withJiraData. Nothing here
 * catches exceptions, so a failure in any exporter that throws ends the whole export.
 */
package com.atlassian.rm.jp.core.importexport.exporters;

import com.atlassian.rm.jp.core.importexport.data.CombinedImportExportData;
import com.atlassian.rm.jp.core.importexport.data.CrossProjectReleaseExportData;
import com.atlassian.rm.jp.core.importexport.data.CustomFieldExportData;
import com.atlassian.rm.jp.core.importexport.data.JiraExportData;
import com.atlassian.rm.jp.core.importexport.data.PlanExportData;
import com.atlassian.rm.jp.core.importexport.data.PlanVersionExportData;
import com.atlassian.rm.jp.core.importexport.data.PluginPermissionsExportData;
import com.atlassian.rm.jp.core.importexport.data.ProgramExportData;
import com.atlassian.rm.jp.core.importexport.data.ScenarioExportData;
import com.atlassian.rm.jp.core.importexport.data.TeamExportData;
import com.atlassian.rm.jpo.core.savedview.data.SavedView;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jp.core.importexport.exporters.DefaultCombinedExportService")
public class DefaultCombinedExportService implements CombinedExportService {
  private final TeamExportService teamExportService;
  private final PlanExportService planExportService;
  private final PlanVersionExportService planVersionExportService;
  private final CrossProjectReleaseExportService crossProjectReleaseExportService;
  private final ScenarioExportService scenarioExportService;
  private final PluginPermissionsExportService pluginPermissionsExportService;
  private final CustomFieldExportService customFieldExportService;
  private final ProgramExportService programExportService;
  private final JiraExportService jiraExportService;
  private final SavedViewExportService savedViewExportService;

  /**
   * The parameter order differs from the field order, with saved views coming before Jira here;
   * Spring resolves each parameter by type, but direct callers must pass arguments in this order.
   */
  @Autowired
  public DefaultCombinedExportService(
      final TeamExportService teamExportService,
      final PlanExportService planExportService,
      final PlanVersionExportService planVersionExportService,
      final CrossProjectReleaseExportService crossProjectReleaseExportService,
      final ScenarioExportService scenarioExportService,
      final PluginPermissionsExportService pluginPermissionsExportService,
      final CustomFieldExportService customFieldExportService,
      final ProgramExportService programExportService,
      final SavedViewExportService savedViewExportService,
      JiraExportService jiraExportService) {
    this.teamExportService = teamExportService;
    this.planExportService = planExportService;
    this.planVersionExportService = planVersionExportService;
    this.crossProjectReleaseExportService = crossProjectReleaseExportService;
    this.scenarioExportService = scenarioExportService;
    this.pluginPermissionsExportService = pluginPermissionsExportService;
    this.programExportService = programExportService;
    this.customFieldExportService = customFieldExportService;
    this.jiraExportService = jiraExportService;
    this.savedViewExportService = savedViewExportService;
  }

  @Override
  public CombinedImportExportData exportData() {
    // Teams, plan versions, cross-project releases, plugin permissions, custom fields, programs
    // and saved views take no input and do not depend on one another here.
    TeamExportData teams = teamExportService.exportData();

    PlanExportData plans = planExportService.exportData();

    PlanVersionExportData planVersions = planVersionExportService.exportData();

    CrossProjectReleaseExportData crossProjectReleases = crossProjectReleaseExportService.exportData();

    // This call uses the result of the plan export, so it cannot be moved above it.
    ScenarioExportData scenarios = scenarioExportService.exportData(plans);

    PluginPermissionsExportData pluginPermissions = pluginPermissionsExportService.exportData();

    CustomFieldExportData customFields = customFieldExportService.exportData();

    ProgramExportData programExportData = programExportService.exportData();

    Map<Long, List<SavedView>> savedViews = savedViewExportService.exportData();

    // The Jira data is left null here because it is computed from this same record in the next
    // step.
    CombinedImportExportData combinedImportExportData = new CombinedImportExportData(
        teams, plans, planVersions, crossProjectReleases, scenarios, pluginPermissions, customFields, programExportData,
        savedViews, null);

    // The transformers see every other section but read null if they ask for the jira component.
    JiraExportData jiraExportData = jiraExportService.exportData(combinedImportExportData);

    // Returns a new record; the record passed to the Jira export is dropped and never carries Jira
    // data.
    return combinedImportExportData.withJiraData(jiraExportData);

  }
}
