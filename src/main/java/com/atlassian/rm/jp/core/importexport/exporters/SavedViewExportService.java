/*
 * Exports all saved views grouped by the id of the subject each view belongs to, using the saved
 * view service's full list. On any exception it audits, logs and returns an empty map.
 */
package com.atlassian.rm.jp.core.importexport.exporters;

import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jpo.core.savedview.SavedViewService;
import com.atlassian.rm.jpo.core.savedview.data.SavedView;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jp.core.importexport.exporters.SavedViewExportService")
public class SavedViewExportService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SavedViewExportService.class);

    private static final String SAVED_VIEW_EXPORT_ERROR_KEY =
            "rm.jpo.audit.event.export.error.portfolio.savedviews.title";

    private final SavedViewService savedViewService;
    private final ImportExportAuditHelper auditHelper;

    /**
     * The class has a single constructor, so Spring injects through it even without an autowiring
     * annotation.
     */
    public SavedViewExportService(
            final SavedViewService savedViewService, final ImportExportAuditHelper auditHelper) {
        this.savedViewService = savedViewService;
        this.auditHelper = auditHelper;
    }

    public Map<Long, List<SavedView>> exportData() {
        try {
            // groupingBy builds a new map of lists keyed by getSubjectId. A view whose subject id
            // is null makes groupingBy throw, and the catch below then empties the whole result.
            return savedViewService.getAllSavedViews().stream().collect(Collectors.groupingBy(SavedView::getSubjectId));
        } catch (final Exception e) {
            logExportError();
            LOGGER.error("An error occurred while exporting Saved Views data", e);
            return Collections.emptyMap();
        }
    }

    private void logExportError() {
        auditHelper.logExportObjectError(SAVED_VIEW_EXPORT_ERROR_KEY);
    }
}
