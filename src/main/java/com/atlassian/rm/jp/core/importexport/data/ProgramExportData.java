/*
 * Holds the list of ProgramData entries collected for export.
 */
package com.atlassian.rm.jp.core.importexport.data;

import java.util.List;

public record ProgramExportData(List<ProgramData> programs) {}
