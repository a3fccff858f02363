/*
 * Holds the list of PlanVersion objects collected for export.
 */
package com.atlassian.rm.jp.core.importexport.data;

import com.atlassian.rm.jpo.core.version.data.PlanVersion;

import java.util.List;

public record PlanVersionExportData(List<PlanVersion> planVersions) {}
