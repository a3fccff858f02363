/*
 * Declares the single call that builds the full combined export.
 */
package com.atlassian.rm.jp.core.importexport.exporters;

import com.atlassian.rm.jp.core.importexport.data.CombinedImportExportData;

public interface CombinedExportService {
  CombinedImportExportData exportData();
}
