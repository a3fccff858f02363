/*
 * Holds a release's project id and its name.
 */
package com.atlassian.rm.jp.core.importexport.data;

public record ReleaseExportData(long projectId, String name) {}
