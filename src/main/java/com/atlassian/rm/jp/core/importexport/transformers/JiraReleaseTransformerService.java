package com.atlassian.rm.jp.core.importexport.transformers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.CombinedImportExportData;
import com.atlassian.rm.jp.core.importexport.data.ReleaseExportData;
import com.atlassian.rm.jpo.core.plan.data.DeepPlan;
import com.atlassian.rm.jpo.core.savedview.data.SavedView;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityUtil;
import com.atlassian.rm.jpo.core.scenario.data.DeepScenario;
import com.atlassian.rm.jpo.core.scenario.version.data.ScenarioVersion;
import com.atlassian.rm.jpo.core.version.data.PlanVersion;
import com.atlassian.rm.jpo.env.projects.EnvironmentVersionService;
import com.atlassian.rm.jpo.env.projects.JiraVersion;
import com.google.common.collect.ImmutableSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service responsible for transforming Jira Release data during export and import processes.
 */
@Component(JiraReleaseTransformerService.TRANSFORMER_SERVICE_MODULE_KEY)
public class JiraReleaseTransformerService {

    static final String TRANSFORMER_SERVICE_MODULE_KEY =
            "com.atlassian.rm.jp.core.importexport.transformers.JiraReleaseTransformerService";

    /**
     * One summary key is shared by export and import audit events; only the attached attributes
     * tell the two cases apart.
     */
    private static final String RELEASE_TRANSFORM_ERROR_SUMMARY_KEY =
            "rm.jpo.audit.event.import.transformation.error.release.title";

    private static final Logger log = LoggerFactory.getLogger(JiraReleaseTransformerService.class);

    private final EnvironmentVersionService environmentVersionService;
    private final SavedViewExportTransformerService savedViewExportTransformerService;
    private final SavedViewImportTransformerService savedViewImportTransformerService;
    private final ImportExportAuditHelper auditHelper;

    @Autowired
    public JiraReleaseTransformerService(
            final EnvironmentVersionService environmentVersionService,
            final SavedViewExportTransformerService savedViewExportTransformerService,
            final SavedViewImportTransformerService savedViewImportTransformerService,
            final ImportExportAuditHelper auditHelper) {
        this.environmentVersionService = environmentVersionService;
        this.savedViewExportTransformerService = savedViewExportTransformerService;
        this.savedViewImportTransformerService = savedViewImportTransformerService;
        this.auditHelper = auditHelper;
    }

    /**
     * Transforms and maps all relevant release IDs to their corresponding {@link ReleaseExportData}.
     *
     * @param data the combined importExport data to extract release IDs from
     * @return a map with release id as a key, and the relevant {@link ReleaseExportData} as a value
     */
    public Map<Long, ReleaseExportData> transformExportData(final CombinedImportExportData data) {
        // A set, so a version referenced by several plans, scenarios or views is fetched and
        // exported only once.
        Set<Long> versionIds = new HashSet<>();

        // Extract version IDs from plan versions
        if (data.planVersions() != null && data.planVersions().planVersions() != null) {
            for (PlanVersion planVersion : data.planVersions().planVersions()) {
                versionIds.add(planVersion.getVersionId());
            }
        }

        // Extract version IDs from scenario versions
        if (data.scenarios() != null && data.scenarios().scenarios() != null) {
            for (Set<DeepScenario> scenarios : data.scenarios().scenarios()) {
                for (DeepScenario scenario : scenarios) {
                    for (ScenarioVersion version : scenario.getVersions()) {
                        // Scenario versions can be unsaved scenario-only entities; only real Jira
                        // IDs are collected, and a non-real version adds nothing.
                        List<Long> realVersionIds = ScenarioEntityUtil.extractRealIdsAsLong(List.of(version));
                        versionIds.addAll(realVersionIds);
                    }
                }
            }
        }

        // Extract version IDs from saved views
        if (data.savedViews() != null) {
            // Saved views hold release IDs inside their preferences, which must be exported too or
            // the views lose their filters after import.
            Set<Long> releaseIds = savedViewExportTransformerService.getSavedViewReleases(data.savedViews());
            versionIds.addAll(releaseIds);
        }

        // Extract version IDs from plans
        if (data.plans() != null && data.plans().plans() != null) {
            for (DeepPlan plan : data.plans().plans()) {
                // Excluded versions are plain Jira version IDs, so they need the same
                // project-and-name mapping as other references.
                versionIds.addAll(plan.getExcludedVersions());
            }
        }

        // Fetch version information for collected version IDs
        Map<Long, ReleaseExportData> versionDataMap = new HashMap<>();
        // With no IDs collected, the version service is never called and an empty map is returned.
        if (!versionIds.isEmpty()) {
            // Any failure while fetching leaves the map partly filled or empty and is audited
            // instead of aborting the whole export.
            try {
                List<JiraVersion> versions = environmentVersionService.getVersions(versionIds);
                for (JiraVersion version : versions) {
                    // Keyed by the source ID, and stored as project ID plus name, because the
                    // import side matches on that pair rather than on the ID.
                    versionDataMap.put(version
                                    .getId(),
                            new ReleaseExportData(
                                    version.getProjectId(), version.getName()));
                }
            } catch (Exception e) {
                log.error("Error while exporting Jira version data", e);
                logReleaseExportTransformationError();
            }
        }

        // IDs the service did not return are simply absent, so import cannot map them and leaves
        // their references unchanged.
        return versionDataMap;
    }

    /**
     * Transforms the import data to map version IDs from the imported data to the target environment.
     * This method looks up each version by its project and name in the target instance and updates references
     * accordingly.
     *
     * @param combinedImportExportData the data to transform
     */
    public void transformImportData(final CombinedImportExportData combinedImportExportData) {
        // Without release data there is nothing to map, so every version reference stays as it was
        // exported.
        if (combinedImportExportData.jira() == null || combinedImportExportData.jira().releases() == null) {
            return;
        }

        Map<Long, ReleaseExportData> oldIdToReleaseDataMap =
                combinedImportExportData.jira().releases();
        if (oldIdToReleaseDataMap.isEmpty()) {
            return;
        }

        // Create a mapping from old IDs to new IDs
        Map<Long, Long> oldIdToNewIdMap = new HashMap<>();
        for (Map.Entry<Long, ReleaseExportData> entry : oldIdToReleaseDataMap.entrySet()) {
            Long oldVersionId = entry.getKey();
            ReleaseExportData releaseData = entry.getValue();
            long projectId = releaseData.projectId();
            String versionName = releaseData.name();

            // Matching is by project ID and exact version name. Project IDs are taken as they are,
            // so the target must share project IDs with the source.
            Optional<JiraVersion> version =
                    environmentVersionService.getVersionByProjectAndName(projectId, versionName);

            if (version.isPresent()) {
                oldIdToNewIdMap.put(oldVersionId, version.get().getId());
            } else {
                // An unmatched release is audited once here; later reference updates log it only
                // at debug level.
                logReleaseTransformationError(versionName, oldVersionId);
                log.debug(
                        "No matching version found in the target instance, project ID: {}, version name: {}",
                        projectId,
                        versionName);
            }
        }

        // Now use this map to update all version references in the import data

        // Update plan versions
        if (combinedImportExportData.planVersions() != null
                && combinedImportExportData.planVersions().planVersions() != null) {
            for (PlanVersion planVersion :
                    combinedImportExportData.planVersions().planVersions()) {
                Long oldVersionId = planVersion.getVersionId();
                Long newVersionId = oldIdToNewIdMap.get(oldVersionId);

                // Unmapped plan versions keep their old ID instead of being dropped, unlike
                // excluded versions further below.
                if (newVersionId != null) {
                    planVersion.setVersionId(newVersionId);
                } else {
                    log.debug("Could not find new version ID for old version ID {}", oldVersionId);
                }
            }
        }

        // Update scenario versions
        if (combinedImportExportData.scenarios() != null
                && combinedImportExportData.scenarios().scenarios() != null) {
            for (Set<DeepScenario> scenarios : combinedImportExportData.scenarios().scenarios()) {
                for (DeepScenario scenario : scenarios) {
                    for (ScenarioVersion version : scenario.getVersions()) {
                        // Only real entities carry a numeric Jira ID in the item key;
                        // scenario-only versions would fail Long.parseLong.
                        if (!ScenarioEntityUtil.isRealEntity(version)) {
                            continue;
                        }

                        Long oldVersionId = Long.parseLong(version.getItemKey());
                        Long newVersionId = oldIdToNewIdMap.get(oldVersionId);

                        if (newVersionId != null) {
                            version.setItemKey(String.valueOf(newVersionId));
                        } else {
                            log.debug("Could not find new version ID for old version ID {}", oldVersionId);
                        }
                    }
                }
            }
        }

        // Update saved views
        if (combinedImportExportData.savedViews() != null
                && !combinedImportExportData.savedViews().isEmpty()) {
            for (List<SavedView> savedViewList :
                    combinedImportExportData.savedViews().values()) {
                for (SavedView savedView : savedViewList) {
                    // The preferences string is rewritten wholesale, so every view passes through
                    // even when the map is empty.
                    String transformedPreferences = savedViewImportTransformerService.transformReleaseIds(
                            savedView.getPreferences(), oldIdToNewIdMap);
                    savedView.setPreferences(transformedPreferences);
                }
            }
        }

        // Update plan excluded versions
        transformPlanExcludedVersions(combinedImportExportData, oldIdToNewIdMap);
    }

    /**
     * Transforms the excluded versions in all plans by mapping old version IDs to new version IDs
     * based on the provided mapping.
     *
     * @param combinedImportExportData the data to transform
     * @param oldIdToNewIdMap map from old version IDs to new version IDs
     */
    private void transformPlanExcludedVersions(
            final CombinedImportExportData combinedImportExportData, final Map<Long, Long> oldIdToNewIdMap) {
        // Returns early when there are no plans to update.
        if (combinedImportExportData.plans() == null || combinedImportExportData.plans().plans() == null) {
            return;
        }

        List<DeepPlan> plans = combinedImportExportData.plans().plans();

        // Process each plan
        for (DeepPlan plan : plans) {
            // A failure in one plan is logged and skipped, so the other plans are still
            // transformed.
            try {
                // Get the current excluded versions
                ImmutableSet<Long> excludedVersions = plan.getExcludedVersions();
                if (excludedVersions.isEmpty()) {
                    continue; // Skip plans with no excluded versions
                }

                // Create a new set with the transformed IDs
                Set<Long> transformedExcludedVersions = new HashSet<>();

                // Map each old ID to its corresponding new ID
                for (Long oldVersionId : excludedVersions) {
                    // Example: excluded {10, 11} with map {10→200} becomes {200}; 11 is dropped,
                    // not kept.
                    Long newVersionId = oldIdToNewIdMap.get(oldVersionId);

                    if (newVersionId != null) {
                        transformedExcludedVersions.add(newVersionId);
                    } else {
                        log.debug(
                                "Could not find new version ID for excluded version ID {} in plan {}",
                                oldVersionId,
                                plan.getId());
                    }
                }

                // Update the plan with the transformed excluded versions
                plan.setExcludedVersions(ImmutableSet.copyOf(transformedExcludedVersions));
            } catch (Exception e) {
                log.error("Error while transforming plan excluded versions", e);
            }
        }
    }

    /**
     * The name and source ID are recorded so the audit entry shows which release could not be
     * found in the target.
     */
    private void logReleaseTransformationError(String versionName, Long versionId) {
        AuditAttribute releaseNameAttribute = AuditAttribute.fromI18nKeys(
                        "rm.jpo.audit.event.attribute.source.release.name", versionName)
                .build();
        AuditAttribute releaseIdAttribute = AuditAttribute.fromI18nKeys(
                        "rm.jpo.audit.event.attribute.source.release.id", versionId.toString())
                .build();

        auditHelper.logImportObjectError(
                RELEASE_TRANSFORM_ERROR_SUMMARY_KEY, List.of(releaseNameAttribute, releaseIdAttribute));
    }

    private void logReleaseExportTransformationError() {
        auditHelper.logExportObjectError(RELEASE_TRANSFORM_ERROR_SUMMARY_KEY);
    }
}
