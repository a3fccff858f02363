/*
 * Holds an issue's summary and the id of its project.
 */
package com.atlassian.rm.jp.core.importexport.data;

public record IssueExportData(String summary, long projectId) {}
