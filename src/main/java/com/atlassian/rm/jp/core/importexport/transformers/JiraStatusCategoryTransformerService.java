/*
 * Carries the status categories that plans exclude across an export and a later import by turning
 * numeric IDs into names and back again. Export gathers the excluded status category IDs from
 * every plan and keeps the names of the matching categories from the environment's full category
 * list. Import builds a name-to-ID index from the target environment's categories, maps each
 * exported old ID to a new ID by name, and then rewrites each plan's excluded set with that
 * mapping. A category with no match is audited and dropped from the rewritten sets.
 */
package com.atlassian.rm.jp.core.importexport.transformers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.CombinedImportExportData;
import com.atlassian.rm.jpo.core.plan.data.DeepPlan;
import com.atlassian.rm.jpo.env.issuestatus.category.EnvironmentIssueStatusCategoryService;
import com.atlassian.rm.jpo.env.issuestatus.category.IssueStatusCategory;
import com.google.common.collect.ImmutableSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(JiraStatusCategoryTransformerService.TRANSFORMER_SERVICE_MODULE_KEY)
public class JiraStatusCategoryTransformerService {
    static final String TRANSFORMER_SERVICE_MODULE_KEY =
            "com.atlassian.rm.jp.core.importexport.transformers.JiraStatusCategoryTransformerService";
    /**
     * This i18n key is the audit summary for both a failed export and each category that cannot be
     * matched on import.
     */
    private static final String STATUS_CATEGORY_TRANSFORM_ERROR_SUMMARY_KEY =
            "rm.jpo.audit.event.import.transformation.error.status.category.title";
    private static final Logger log = LoggerFactory.getLogger(JiraStatusCategoryTransformerService.class);

    private final EnvironmentIssueStatusCategoryService environmentIssueStatusCategoryService;
    private final ImportExportAuditHelper auditHelper;

    @Autowired
    public JiraStatusCategoryTransformerService(
            final EnvironmentIssueStatusCategoryService environmentIssueStatusCategoryService,
            final ImportExportAuditHelper auditHelper) {
        this.environmentIssueStatusCategoryService = environmentIssueStatusCategoryService;
        this.auditHelper = auditHelper;
    }

    /**
     * Transforms and maps all relevant status category IDs to their corresponding names.
     *
     * @param data the combined importExport data to extract status category IDs from
     * @return a map with status category id as a key, and the relevant status category name as a value
     */
    public Map<Long, String> transformExportData(final CombinedImportExportData data) {
        Set<Long> statusCategoryIds = new HashSet<>();

        // Plans are the only source of status category IDs on export, so a null plan container
        // leads to an empty map.
        if (data.plans() != null && data.plans().plans() != null) {
            for (DeepPlan plan : data.plans().plans()) {
                statusCategoryIds.addAll(plan.getExcludedStatusCategories());
            }
        }

        // Skips the environment call entirely when no plan excludes any status category.
        if (statusCategoryIds.isEmpty()) {
            return new HashMap<>();
        }

        // Fetch status category information for collected status category IDs
        Map<Long, String> statusCategoryMap = new HashMap<>();
        // All categories are fetched in one call and filtered locally against the collected IDs.
        // An ID with no category in that list is simply absent from the result.
        try {
            List<IssueStatusCategory> allCategories =
                    environmentIssueStatusCategoryService.getAllIssueStatusCategories();

            for (IssueStatusCategory category : allCategories) {
                if (statusCategoryIds.contains(category.getId())) {
                    statusCategoryMap.put(category.getId(), category.getName());
                }
            }
        } catch (Exception e) {
            // The map built before the failure is still returned, and one export audit error is
            // written.
            log.error("Error while exporting Jira Status Category data", e);
            logStatusCategoryExportTransformationError();
        }

        return statusCategoryMap;
    }

    /**
     * Transforms the import data to map status category IDs from the imported data to the target environment.
     * This method looks up each status category by its name in the target instance and updates references accordingly.
     *
     * @param combinedImportExportData the data to transform
     */
    public void transformImportData(final CombinedImportExportData combinedImportExportData) {
        // With no status category section in the Jira data there is nothing to remap, so plan
        // excluded sets keep their old IDs.
        if (combinedImportExportData.jira() == null || combinedImportExportData.jira().statusCategories() == null) {
            return;
        }

        Map<Long, String> oldIdToNameMap = combinedImportExportData.jira().statusCategories();
        if (oldIdToNameMap.isEmpty()) {
            return;
        }

        Map<Long, Long> oldIdToNewIdMap = new HashMap<>();

        try {
            List<IssueStatusCategory> allCategories =
                    environmentIssueStatusCategoryService.getAllIssueStatusCategories();

            // Names are the join key between instances. If two categories share a name, put keeps
            // the one seen last.
            Map<String, Long> nameToIdMap = new HashMap<>();
            for (IssueStatusCategory category : allCategories) {
                nameToIdMap.put(category.getName(), category.getId());
            }

            for (Map.Entry<Long, String> entry : oldIdToNameMap.entrySet()) {
                Long oldCategoryId = entry.getKey();
                String categoryName = entry.getValue();

                // For example, an exported entry 4 -> "Done" resolves to whatever ID "Done" has
                // here, say 3, which gives 4 -> 3 in oldIdToNewIdMap.
                Long newCategoryId = nameToIdMap.get(categoryName);

                if (newCategoryId != null) {
                    oldIdToNewIdMap.put(oldCategoryId, newCategoryId);
                } else {
                    logStatusCategoryImportTransformationError(categoryName, oldCategoryId);
                    log.debug(
                            "No matching status category found in the target instance, status category name: {}",
                            categoryName);
                }
            }
        } catch (Exception e) {
            // A failure here is only logged, not audited, and the rewrite below still runs with
            // whatever mappings were built, possibly none.
            log.error("Error while transforming status category data", e);
        }

        // This call sits outside the try, so plans are rewritten even after a lookup failure. With
        // an empty map, every excluded category in every plan is dropped.
        transformPlanExcludedStatusCategories(combinedImportExportData, oldIdToNewIdMap);
    }

    /**
     * Transforms the excluded status categories in all plans by mapping old status category IDs to new status category IDs
     * based on the provided mapping.
     *
     * @param combinedImportExportData the data to transform
     * @param oldIdToNewIdMap map from old status category IDs to new status category IDs
     */
    private void transformPlanExcludedStatusCategories(
            final CombinedImportExportData combinedImportExportData, final Map<Long, Long> oldIdToNewIdMap) {
        if (combinedImportExportData.plans() == null || combinedImportExportData.plans().plans() == null) {
            return;
        }

        List<DeepPlan> plans = combinedImportExportData.plans().plans();

        for (DeepPlan plan : plans) {
            // Each plan has its own try, so an exception for one plan leaves that plan unchanged
            // and the others are still processed.
            try {
                ImmutableSet<Long> excludedStatusCategories = plan.getExcludedStatusCategories();
                // An empty set is left as it is, and no replacement set is built for that plan.
                if (excludedStatusCategories.isEmpty()) {
                    continue;
                }

                Set<Long> transformedExcludedStatusCategories = new HashSet<>();

                // Old IDs without a mapping are dropped, so the new set can be smaller than the
                // old one. For example, {4, 9} with only 4 -> 3 mapped becomes {3}.
                for (Long oldCategoryId : excludedStatusCategories) {
                    Long newCategoryId = oldIdToNewIdMap.get(oldCategoryId);

                    if (newCategoryId != null) {
                        transformedExcludedStatusCategories.add(newCategoryId);
                    } else {
                        log.debug(
                                "Could not find new status category ID for excluded status category ID {} in plan {}",
                                oldCategoryId,
                                plan.getId());
                    }
                }

                // The plan's set is replaced with a new immutable copy rather than edited in
                // place.
                plan.setExcludedStatusCategories(ImmutableSet.copyOf(transformedExcludedStatusCategories));
            } catch (Exception e) {
                log.error("Error while transforming plan excluded status categories", e);
            }
        }
    }

    private void logStatusCategoryExportTransformationError() {
        auditHelper.logExportObjectError(STATUS_CATEGORY_TRANSFORM_ERROR_SUMMARY_KEY);
    }

    /**
     * Writes one import audit error naming the source category and its exported ID.
     */
    private void logStatusCategoryImportTransformationError(String statusCategoryName, Long statusCategoryId) {
        AuditAttribute statusCategoryNameAttribute = AuditAttribute.fromI18nKeys(
                        "rm.jpo.audit.event.attribute.source.status.category.name", statusCategoryName)
                .build();
        AuditAttribute statusCategoryIdAttribute = AuditAttribute.fromI18nKeys(
                        "rm.jpo.audit.event.attribute.source.status.category.id", statusCategoryId.toString())
                .build();

        auditHelper.logImportObjectError(
                STATUS_CATEGORY_TRANSFORM_ERROR_SUMMARY_KEY, List.of(statusCategoryNameAttribute, statusCategoryIdAttribute));
    }
}
