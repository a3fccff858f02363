/*
 * Derives the Jira section of an export from the other sections. Each of the twelve transformer
 * services takes the same combined export record and returns one lookup map. exportData calls them
 * one after another and places the maps, in order, into a JiraExportData. The transformers share
 * nothing but the record they are given. This class adds no error handling, so an exception from
 * any transformer escapes exportData and no partial JiraExportData is returned.
 */
package com.atlassian.rm.jp.core.importexport.exporters;

import com.atlassian.rm.jp.core.importexport.data.CombinedImportExportData;
import com.atlassian.rm.jp.core.importexport.data.ComponentData;
import com.atlassian.rm.jp.core.importexport.data.IssueExportData;
import com.atlassian.rm.jp.core.importexport.data.JiraExportData;
import com.atlassian.rm.jp.core.importexport.data.JiraExportUser;
import com.atlassian.rm.jp.core.importexport.data.ReleaseExportData;
import com.atlassian.rm.jp.core.importexport.transformers.CustomFieldTransformerService;
import com.atlassian.rm.jp.core.importexport.transformers.JiraBoardTransformerService;
import com.atlassian.rm.jp.core.importexport.transformers.JiraComponentTransformerService;
import com.atlassian.rm.jp.core.importexport.transformers.JiraFilterTransformerService;
import com.atlassian.rm.jp.core.importexport.transformers.JiraIssueTransformerService;
import com.atlassian.rm.jp.core.importexport.transformers.JiraIssueTypeTransformerService;
import com.atlassian.rm.jp.core.importexport.transformers.JiraProjectTransformerService;
import com.atlassian.rm.jp.core.importexport.transformers.JiraReleaseTransformerService;
import com.atlassian.rm.jp.core.importexport.transformers.JiraSprintTransformerService;
import com.atlassian.rm.jp.core.importexport.transformers.JiraStatusCategoryTransformerService;
import com.atlassian.rm.jp.core.importexport.transformers.JiraStatusTransformerService;
import com.atlassian.rm.jp.core.importexport.transformers.JiraUserTransformerService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jp.core.importexport.exporters.JiraExportService")
public class JiraExportService {
  private final JiraUserTransformerService userTransformerService;
  private final JiraProjectTransformerService projectTransformerService;
  private final JiraBoardTransformerService boardTransformerService;
  private final JiraFilterTransformerService filterTransformerService;
  private final CustomFieldTransformerService customFieldTransformerService;
  private final JiraIssueTypeTransformerService jiraIssueTypeTransformerService;
  private final JiraIssueTransformerService jiraIssueTransformerService;
  private final JiraReleaseTransformerService jiraReleaseTransformerService;
  private final JiraComponentTransformerService jiraComponentTransformerService;
  private final JiraSprintTransformerService jiraSprintTransformerService;
  private final JiraStatusTransformerService jiraStatusTransformerService;
  private final JiraStatusCategoryTransformerService jiraStatusCategoryTransformerService;

  /**
   * Spring injects all twelve transformers by type; the constructor only stores them.
   */
  @Autowired
  public JiraExportService(
      final JiraUserTransformerService userTransformerService,
      final JiraProjectTransformerService projectTransformerService,
      final JiraBoardTransformerService boardTransformerService,
      final JiraFilterTransformerService filterTransformerService,
      final CustomFieldTransformerService customFieldTransformerService,
      final JiraIssueTypeTransformerService jiraIssueTypeTransformerService,
      final JiraIssueTransformerService jiraIssueTransformerService,
      final JiraReleaseTransformerService jiraReleaseTransformerService,
      final JiraComponentTransformerService jiraComponentTransformerService,
      final JiraSprintTransformerService jiraSprintTransformerService,
      final JiraStatusTransformerService jiraStatusTransformerService,
      final JiraStatusCategoryTransformerService jiraStatusCategoryTransformerService) {
    this.userTransformerService = userTransformerService;
    this.projectTransformerService = projectTransformerService;
    this.boardTransformerService = boardTransformerService;
    this.filterTransformerService = filterTransformerService;
    this.customFieldTransformerService = customFieldTransformerService;
    this.jiraIssueTypeTransformerService = jiraIssueTypeTransformerService;
    this.jiraIssueTransformerService = jiraIssueTransformerService;
    this.jiraReleaseTransformerService = jiraReleaseTransformerService;
    this.jiraComponentTransformerService = jiraComponentTransformerService;
    this.jiraSprintTransformerService = jiraSprintTransformerService;
    this.jiraStatusTransformerService = jiraStatusTransformerService;
    this.jiraStatusCategoryTransformerService = jiraStatusCategoryTransformerService;
  }

  /**
   * When called from DefaultCombinedExportService, this receives the combined record before the
   * Jira data is attached, so its jira component is null.
   */
  public JiraExportData exportData(CombinedImportExportData exportData) {
    // Users are keyed by String, and each carries a username plus an optional email.
    Map<String, JiraExportUser> users = userTransformerService.transformExportData(exportData);
    // Six of these maps share the type Map<Long, String> and two more share Map<String, String>.
    // Swapping two of them here or in the constructor call below still compiles but puts data
    // under the wrong section.
    Map<Long, String> projects = projectTransformerService.transformExportData(exportData);
    Map<Long, String> boards = boardTransformerService.transformExportData(exportData);
    Map<Long, String> filters = filterTransformerService.transformExportData(exportData);
    Map<Long, String> customFields = customFieldTransformerService.transformExportData(exportData);
    Map<String, String> issueTypes = jiraIssueTypeTransformerService.transformExportData(exportData);
    // Issues, releases and components map Long keys to small records rather than to plain strings.
    Map<Long, IssueExportData> issues = jiraIssueTransformerService.transformExportData(exportData);
    Map<Long, ReleaseExportData> releases = jiraReleaseTransformerService.transformExportData(exportData);
    Map<Long, ComponentData> components = jiraComponentTransformerService.transformExportData(exportData);
    Map<Long, String> sprints = jiraSprintTransformerService.transformExportData(exportData);
    Map<String, String> statuses = jiraStatusTransformerService.transformExportData(exportData);
    // No transformer receives another transformer's output; each one works from the same record
    // passed in.
    Map<Long, String> statusCategories = jiraStatusCategoryTransformerService.transformExportData(exportData);

    // The arguments are positional and must match the JiraExportData component order: users,
    // projects, boards, filters, custom fields, issue types, issues, releases, components,
    // sprints, statuses, status categories.
    return new JiraExportData(
        users,
        projects,
        boards,
        filters,
        customFields,
        issueTypes,
        issues,
        releases,
        components,
        sprints,
        statuses,
        statusCategories);
  }
}
