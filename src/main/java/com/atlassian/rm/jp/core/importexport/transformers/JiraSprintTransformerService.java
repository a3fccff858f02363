/*
 * Carries saved-view sprint references across an export and a later import by turning numeric
 * sprint IDs into names and back again. On export, the sprint IDs found in the saved views are
 * resolved to names through the environment sprint service, which gives an ID-to-name map. On
 * import, that map is read back from the Jira section of the combined data. Each name is matched
 * against the sprints in the target instance to build an old-to-new ID map, and every saved view's
 * preferences string is then rewritten with that map. An import lookup failure is logged and
 * audited for that one sprint, and the import carries on.
 */
package com.atlassian.rm.jp.core.importexport.transformers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.common.bridges.agile.sprints.AgileSprint;
import com.atlassian.rm.common.bridges.agile.sprints.AgileSprintManagerBridge;
import com.atlassian.rm.common.bridges.agile.sprints.AgileSprintManagerBridgeProxy;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.CombinedImportExportData;
import com.atlassian.rm.jpo.core.savedview.data.SavedView;
import com.atlassian.rm.jpo.env.sprints.EnvironmentAgileSprint;
import com.atlassian.rm.jpo.env.sprints.EnvironmentAgileSprintService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The bean is registered under the full class name held in TRANSFORMER_SERVICE_MODULE_KEY.
 */
@Component(JiraSprintTransformerService.TRANSFORMER_SERVICE_MODULE_KEY)
public class JiraSprintTransformerService {
    static final String TRANSFORMER_SERVICE_MODULE_KEY =
            "com.atlassian.rm.jp.core.importexport.transformers.JiraSprintTransformerService";
    /**
     * This i18n key is the audit summary for both a failed export and each sprint that cannot be
     * matched on import.
     */
    private static final String SPRINT_TRANSFORM_ERROR_SUMMARY_KEY =
            "rm.jpo.audit.event.import.transformation.error.sprint.title";

    private static final Logger log = LoggerFactory.getLogger(JiraSprintTransformerService.class);

    private final SavedViewExportTransformerService savedViewExportTransformerService;
    private final SavedViewImportTransformerService savedViewImportTransformerService;
    private final EnvironmentAgileSprintService environmentAgileSprintService;
    /**
     * Its get() result is cast to AgileSprintManagerBridge for every name lookup made during
     * import.
     */
    private final AgileSprintManagerBridgeProxy agileSprintManagerBridgeProxy;
    private final ImportExportAuditHelper auditHelper;

    @Autowired
    public JiraSprintTransformerService(
            final SavedViewExportTransformerService savedViewExportTransformerService,
            final SavedViewImportTransformerService savedViewImportTransformerService,
            final EnvironmentAgileSprintService environmentAgileSprintService,
            final AgileSprintManagerBridgeProxy agileSprintManagerBridgeProxy,
            final ImportExportAuditHelper auditHelper) {
        this.savedViewExportTransformerService = savedViewExportTransformerService;
        this.savedViewImportTransformerService = savedViewImportTransformerService;
        this.environmentAgileSprintService = environmentAgileSprintService;
        this.agileSprintManagerBridgeProxy = agileSprintManagerBridgeProxy;
        this.auditHelper = auditHelper;
    }

    /**
     * Transforms and maps all relevant sprint IDs to their corresponding sprint names.
     *
     * @param data the combined import-export data containing saved views that reference sprints
     * @return a map with sprint IDs as keys and sprint names as values
     */
    public Map<Long, String> transformExportData(final CombinedImportExportData data) {
        // Extract sprint IDs from saved views
        Set<Long> sprintIds = savedViewExportTransformerService.getSavedViewSprints(data.savedViews());
        // With no sprint references, the sprint service is never queried and a new, empty, mutable
        // map is returned.
        if (sprintIds.isEmpty()) {
            return new HashMap<>();
        }

        // Fetch sprint information for collected sprint IDs
        Map<Long, String> sprintMap = new HashMap<>();
        // The try wraps the whole loop, so one exception stops the loop for every remaining ID.
        // Sprints resolved before the exception stay in the returned map, and a single export
        // audit error is written.
        try {
            for (Long sprintId : sprintIds) {
                Optional<EnvironmentAgileSprint> sprint =
                        environmentAgileSprintService.getSprintWithoutPermissionCheck(sprintId);

                // A sprint that cannot be found is left out of the map, so the import side has no
                // name for it and its ID never gets a mapping.
                if (sprint.isPresent()) {
                    sprintMap.put(sprintId, sprint.get().getName());
                } else {
                    log.debug("Could not find sprint with ID: {}", sprintId);
                }
            }
        } catch (Exception e) {
            log.error("Error while exporting Jira sprint data", e);
            logSprintExportTransformationError();
        }

        return sprintMap;
    }

    /**
     * Transforms the import data to map sprint IDs from the imported data to the target environment.
     * This method looks up each sprint by its name in the target instance and updates references accordingly.
     *
     * @param combinedImportExportData the data to transform
     */
    public void transformImportData(final CombinedImportExportData combinedImportExportData) {
        // If the export carried no sprint section, there is nothing to map and the saved views are
        // left untouched.
        if (combinedImportExportData.jira() == null || combinedImportExportData.jira().sprints() == null) {
            return;
        }

        Map<Long, String> oldIdToNameMap = combinedImportExportData.jira().sprints();
        // An empty sprint map also returns early, before any saved view is visited.
        if (oldIdToNameMap.isEmpty()) {
            return;
        }

        Map<Long, Long> oldIdToNewIdMap = new HashMap<>();

        // For each sprint in the import data, find a matching sprint in the target environment
        for (Map.Entry<Long, String> entry : oldIdToNameMap.entrySet()) {
            Long oldSprintId = entry.getKey();
            String sprintName = entry.getValue();

            // Each sprint is looked up inside its own try, so a failure for one name audits that
            // sprint and moves on to the next.
            try {
                // Find matching sprints in the target instance
                List<AgileSprint> matchingSprints = ((AgileSprintManagerBridge) agileSprintManagerBridgeProxy
                        .get())
                        .findSprintsByNameWithoutPermissionCheck(sprintName);

                // Find exact match by name and create mapping
                Optional<AgileSprint> exactMatch = matchingSprints.stream()
                        .filter(sprint -> sprint.getName().equals(sprintName))
                        .findFirst();

                // The results are filtered again with a case-sensitive equals, so only an
                // identical name is accepted, and with several equal names the first in the
                // returned order wins. For example, old ID 12 named "Sprint 3" maps to the ID of
                // the first exact "Sprint 3" found in this instance.
                if (exactMatch.isPresent()) {
                    oldIdToNewIdMap.put(oldSprintId, exactMatch.get().getId());
                } else {
                    // An unmatched sprint gets no entry in oldIdToNewIdMap, so the saved-view
                    // rewrite receives no replacement for its ID.
                    logSprintTransformationError(sprintName, oldSprintId);
                    log.debug("No matching sprint found in the target instance, sprint name: {}", sprintName);
                }
            } catch (Exception e) {
                logSprintTransformationError(sprintName, oldSprintId);
                log.debug("Error while finding sprint in the target instance, sprint name: {}", sprintName, e);
            }
        }

        // Update saved views with the new sprint IDs
        if (combinedImportExportData.savedViews() != null && !combinedImportExportData.savedViews().isEmpty()) {
            for (List<SavedView> savedViewList :
                    combinedImportExportData.savedViews().values()) {
                for (SavedView savedView : savedViewList) {
                    // This runs even when oldIdToNewIdMap is empty: every saved view's preferences
                    // go through the transformer, and its result replaces the stored value.
                    String transformedPreferences = savedViewImportTransformerService.transformSprintIds(
                            savedView.getPreferences(), oldIdToNewIdMap);
                    savedView.setPreferences(transformedPreferences);
                }
            }
        }
    }

    private void logSprintExportTransformationError() {
        auditHelper.logExportObjectError(SPRINT_TRANSFORM_ERROR_SUMMARY_KEY);
    }

    /**
     * Writes one import audit error carrying the source sprint name and the sprint's ID from the
     * exported data.
     */
    private void logSprintTransformationError(String sprintName, Long sprintId) {
        AuditAttribute sprintNameAttribute = AuditAttribute.fromI18nKeys(
                        "rm.jpo.audit.event.attribute.source.sprint.name", sprintName)
                .build();
        AuditAttribute sprintIdAttribute = AuditAttribute.fromI18nKeys(
                        "rm.jpo.audit.event.attribute.source.sprint.id", sprintId.toString())
                .build();

        auditHelper.logImportObjectError(
                SPRINT_TRANSFORM_ERROR_SUMMARY_KEY, List.of(sprintNameAttribute, sprintIdAttribute));
    }
}
