/*
 * Groups the Jira-side lookup maps built at export time, one map per kind of Jira object, such as
 * users, projects, issues, releases, sprints and statuses.
 */
package com.atlassian.rm.jp.core.importexport.data;

import java.util.Map;

public record JiraExportData(
    Map<String, JiraExportUser> users,
    Map<Long, String> projects,
    Map<Long, String> boards,
    Map<Long, String> filters,
    Map<Long, String> customFields,
    Map<String, String> issueTypes,
    Map<Long, IssueExportData> issues,
    Map<Long, ReleaseExportData> releases,
    Map<Long, ComponentData> components,
    Map<Long, String> sprints,
    Map<String, String> statuses,
    Map<Long, String> statusCategories) {}
