package com.atlassian.rm.jp.core.importexport.importers;

import com.atlassian.rm.jp.core.importexport.data.CombinedImportExportData;

import java.util.Map;

/**
 *  This is used to abstract the combined import feature; imports
 *  plans along with teams and related data
 *
 */
public interface CombinedImportService {

    /**
     * Imports everything in the bundle; issueIdMapping maps source issue ids to target issue ids
     * and is only read, to remap parent ids in issue properties.
     */
    void importData(CombinedImportExportData combinedImportExportData, Map<Long, Long> issueIdMapping);
}
