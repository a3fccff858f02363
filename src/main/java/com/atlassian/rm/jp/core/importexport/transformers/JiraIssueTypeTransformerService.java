/*
 * Rewrites Jira issue type references in plan and saved-view data so they still point at the right
 * issue types on another instance. On export it collects the issue type IDs used by saved views
 * and by plan exclusion lists, then resolves them in one lookup to an ID-to-name map. On import it
 * reads that map and finds a target issue type with the same name for each source ID. It then
 * rewrites saved-view preferences and each plan's excluded issue types through the resulting
 * source-to-target map. Unmatched names and failed export lookups are written to the log and
 * recorded through the audit helper.
 */
package com.atlassian.rm.jp.core.importexport.transformers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.CombinedImportExportData;
import com.atlassian.rm.jpo.core.issuetypes.DefaultIssueTypeIdsRequest;
import com.atlassian.rm.jpo.core.plan.data.DeepPlan;
import com.atlassian.rm.jpo.core.savedview.data.SavedView;
import com.atlassian.rm.jpo.env.issuetypes.EnvironmentIssueTypeService;
import com.atlassian.rm.jpo.env.issuetypes.IssueType;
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

@Component("com.atlassian.rm.jp.core.importexport.transformers.JiraIssueTypeTransformerService")
public class JiraIssueTypeTransformerService {
    /**
     * Summary key shared by import errors (one per unmatched issue type) and the single export
     * error, so both show under the same audit title.
     */
    private static final String ISSUE_TYPE_TRANSFORM_ERROR_SUMMARY_KEY =
        "rm.jpo.audit.event.import.transformation.error.issue.type.title";

    private static final Logger log = LoggerFactory.getLogger(JiraIssueTypeTransformerService.class);

    private final EnvironmentIssueTypeService environmentIssueTypeService;
    private final SavedViewExportTransformerService savedViewExportTransformerService;
    private final SavedViewImportTransformerService savedViewImportTransformerService;
    private final ImportExportAuditHelper auditHelper;

    @Autowired
    public JiraIssueTypeTransformerService(
        final EnvironmentIssueTypeService environmentIssueTypeService,
        final SavedViewExportTransformerService savedViewExportTransformerService,
        final SavedViewImportTransformerService savedViewImportTransformerService,
        final ImportExportAuditHelper auditHelper
    ) {
        this.environmentIssueTypeService = environmentIssueTypeService;
        this.savedViewExportTransformerService = savedViewExportTransformerService;
        this.savedViewImportTransformerService = savedViewImportTransformerService;
        this.auditHelper = auditHelper;
    }

    /**
     * Transforms export data related to Jira issue types.
     *
     * @param data the combined import/export data to transform
     * @return a map of issue type IDs to issue type names
     */
    public Map<String, String> transformExportData(final CombinedImportExportData data) {
        // A set, so an ID referenced by several views or plans is requested only once; plan IDs
        // are stored as strings so they share the set with the saved-view IDs.
        final Set<String> issueTypeIds = new HashSet<>();

        // Add all issue type IDs referenced in saved views
        issueTypeIds.addAll(savedViewExportTransformerService.getSavedViewIssueTypeIds(data.savedViews()));

        // Add all excluded issue type IDs from plans
        if (data.plans() != null && data.plans().plans() != null) {
            // Skipped entirely when the plans container or its list is null; each plan's excluded
            // set is iterated without a null check.
            for (DeepPlan plan : data.plans().plans()) {
                for (Long issueTypeId : plan.getExcludedIssueTypes()) {
                    issueTypeIds.add(String.valueOf(issueTypeId));
                }
            }
        }

        // Get all issue types for all IDs with a single call
        final Map<String, String> issueTypeIdMap = new HashMap<>();
        // Any exception from the lookup or from filling the map is caught and audited, so export
        // continues with an empty or partial map; IDs the lookup does not return simply get no
        // entry.
        try {
            final List<IssueType> issueTypes =
                environmentIssueTypeService.getIssueTypes(new DefaultIssueTypeIdsRequest(issueTypeIds));

            // Populate the map with the fetched issue types
            issueTypes.forEach(issueType -> issueTypeIdMap.put(issueType.getId(), issueType.getName()));
        } catch (final Exception e) {
            log.error("Error while exporting Jira issue type data", e);
            logIssueTypeExportTransformationError();
        }

        return issueTypeIdMap;
    }

    /**
     * Transforms import data by mapping issue type IDs from the exported data to the current environment.
     * Uses a direct mapping approach from source issue type IDs to target issue type IDs.
     *
     * @param combinedImportExportData the imported import/export data
     */
    public void transformImportData(final CombinedImportExportData combinedImportExportData) {
        // With no issue type map there is nothing to translate, so saved views and plan exclusions
        // keep their source IDs untouched.
        if (combinedImportExportData.jira() == null || combinedImportExportData.jira().issueTypes() == null) {
            return;
        }

        final Map<String, String> sourceIssueTypeIdMap = combinedImportExportData.jira().issueTypes();

        if (sourceIssueTypeIdMap.isEmpty()) {
            log.info("No issue types to transform during import.");
            return;
        }

        // Holds every source ID as a key; IDs whose name has no match in this instance map to
        // null.
        final Map<String, String> sourceToTargetIssueTypeIds = getSourceToTargetIssueTypeIds(sourceIssueTypeIdMap);

        // Transform saved views
        if (combinedImportExportData.savedViews() != null && !combinedImportExportData.savedViews().isEmpty()) {
            // Preferences are replaced on each SavedView object in place; the saved-view map and
            // its lists are not rebuilt.
            for (final List<SavedView> savedViewList : combinedImportExportData.savedViews().values()) {
                for (final SavedView savedView : savedViewList) {
                    final String transformedPreferences =
                        savedViewImportTransformerService.transformIssueTypeIds(savedView.getPreferences(),
                            sourceToTargetIssueTypeIds);
                    savedView.setPreferences(transformedPreferences);
                }
            }
        }

        // Transform plan excluded issue types
        transformPlanExcludedIssueTypes(combinedImportExportData, sourceToTargetIssueTypeIds);
    }

    /**
     * Matches by name, one lookup per source entry. Example: source {"10001" -> "Bug"} where this
     * instance has Bug with ID "10100" gives {"10001" -> "10100"}; two source IDs with the same
     * name both map to the same target ID.
     */
    private Map<String, String> getSourceToTargetIssueTypeIds(final Map<String, String> sourceIssueTypeIdMap) {
        // Map old IDs to new IDs by matching issue type names
        final Map<String, String> sourceToTargetIssueTypeIds = new HashMap<>();

        sourceIssueTypeIdMap.forEach((sourceIssueTypeId, sourceIssueTypeName) -> {
            final Optional<IssueType> targetIssueTypeOptional =
                environmentIssueTypeService.getIssueTypeWithName(sourceIssueTypeName);
            if (targetIssueTypeOptional.isPresent()) {
                sourceToTargetIssueTypeIds.put(sourceIssueTypeId, targetIssueTypeOptional.get().getId());
            } else {
                // Each unmatched source issue type gets its own audit entry carrying its name and
                // source ID.
                logIssueTypeTransformationError(sourceIssueTypeName, sourceIssueTypeId);
                log.debug("No matching issue type found in the target instance, issue type name: {}",
                    sourceIssueTypeName);
                // The key is kept with a null value; the plan transform reads it with get, so null
                // and missing are treated alike there.
                sourceToTargetIssueTypeIds.put(sourceIssueTypeId, null);
            }
        });

        return sourceToTargetIssueTypeIds;
    }

    private void transformPlanExcludedIssueTypes(
        final CombinedImportExportData combinedImportExportData,
        final Map<String, String> oldIdToNewIdMap
    ) {
        // Nothing to rewrite when the plans container or its list is null.
        if (combinedImportExportData.plans() == null || combinedImportExportData.plans().plans() == null) {
            return;
        }

        final List<DeepPlan> plans = combinedImportExportData.plans().plans();
        for (final DeepPlan plan : plans) {
            // Each plan has its own try block, so a failure in one plan is logged and the
            // remaining plans are still transformed; the failing plan keeps its original set,
            // because the new set is written only at the end.
            try {
                // Transform excluded issue types
                final ImmutableSet<Long> excludedIssueTypes = plan.getExcludedIssueTypes();

                // An empty set is left as it is, so no new set is written for that plan.
                if (excludedIssueTypes.isEmpty()) {
                    continue;
                }

                final Set<Long> transformedExcludedIssueTypes = new HashSet<>();
                for (final Long oldIssueTypeId : excludedIssueTypes) {
                    // Use the old-to-new ID map to find the corresponding new issue type ID
                    // Keep in mind that the old issue type may not have a new equivalent
                    final String newIssueTypeId = oldIdToNewIdMap.get(String.valueOf(oldIssueTypeId));
                    // Unmatched IDs are dropped, so the plan stops excluding them. Example:
                    // {10001, 10002} with map {"10001" -> "10100", "10002" -> null} becomes
                    // {10100}.
                    if (newIssueTypeId != null) {
                        // A non-numeric target ID throws NumberFormatException here, which the
                        // per-plan catch handles, leaving that plan unchanged.
                        transformedExcludedIssueTypes.add(Long.parseLong(newIssueTypeId));
                    } else {
                        log.debug(
                            "Could not find new issue type ID for excluded issue type ID {} in plan {}",
                            oldIssueTypeId,
                            plan.getId()
                        );
                    }
                }

                // The plan's excluded set is replaced as a whole with an immutable copy.
                plan.setExcludedIssueTypes(ImmutableSet.copyOf(transformedExcludedIssueTypes));
            } catch (final Exception e) {
                log.error("Error while transforming plan excluded issue types", e);
            }
        }
    }

    /**
     * Records one import error whose attributes carry the source issue type's name and ID under
     * their own i18n keys.
     */
    private void logIssueTypeTransformationError(
        final String issueTypeName,
        final String issueTypeId
    ) {
        final AuditAttribute issueTypeNameAttribute =
            AuditAttribute.fromI18nKeys("rm.jpo.audit.event.attribute.source.issue.type.name", issueTypeName).build();
        final AuditAttribute issueTypeIdAttribute =
            AuditAttribute.fromI18nKeys("rm.jpo.audit.event.attribute.source.issue.type.id", issueTypeId).build();
        auditHelper.logImportObjectError(
            ISSUE_TYPE_TRANSFORM_ERROR_SUMMARY_KEY,
            List.of(issueTypeNameAttribute, issueTypeIdAttribute)
        );
    }

    /**
     * The export error carries only the summary key, with no per-issue-type attributes.
     */
    private void logIssueTypeExportTransformationError() {
        auditHelper.logExportObjectError(ISSUE_TYPE_TRANSFORM_ERROR_SUMMARY_KEY);
    }
}
