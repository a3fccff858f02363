package com.atlassian.rm.jp.core.importexport.transformers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.CombinedImportExportData;
import com.atlassian.rm.jpo.core.plan.data.DeepPlan;
import com.atlassian.rm.jpo.core.savedview.data.SavedView;
import com.atlassian.rm.jpo.env.issuestatus.EnvironmentIssueStatusService;
import com.atlassian.rm.jpo.env.issuestatus.IssueStatus;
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

/**
 * Handles transformation of Jira Status IDs between the source and target instances.
 */
@Component("com.atlassian.rm.jp.core.importexport.transformers.JiraStatusTransformerService")
public class JiraStatusTransformerService
{
    private static final Logger log = LoggerFactory.getLogger(JiraStatusTransformerService.class);

    private static final String STATUS_TRANSFORM_ERROR_SUMMARY_KEY =
        "rm.jpo.audit.event.import.transformation.error.status.title";

    private final SavedViewExportTransformerService savedViewExportTransformerService;
    private final SavedViewImportTransformerService savedViewImportTransformerService;
    private final EnvironmentIssueStatusService environmentIssueStatusService;
    private final ImportExportAuditHelper auditHelper;

    @Autowired
    public JiraStatusTransformerService(final SavedViewExportTransformerService savedViewExportTransformerService,
                                        final SavedViewImportTransformerService savedViewImportTransformerService,
                                        final EnvironmentIssueStatusService environmentIssueStatusService,
                                        final ImportExportAuditHelper auditHelper)
    {
        this.savedViewExportTransformerService = savedViewExportTransformerService;
        this.savedViewImportTransformerService = savedViewImportTransformerService;
        this.environmentIssueStatusService = environmentIssueStatusService;
        this.auditHelper = auditHelper;
    }

    /**
     * Transforms status IDs into status names and collects them for export.
     * Fetches statuses from the source instance by their IDs.
     * 
     * Also collects statuses from plan excluded statuses
     * to ensure all excluded status IDs have their names available for import transformation.
     * 
     * @param data the combined import/export data containing saved views and plans
     * @return map of status ID to status name (from source instance)
     */
    public Map<String, String> transformExportData(final CombinedImportExportData data)
    {
        // Collect status IDs from saved views
        Set<String> statusIds = savedViewExportTransformerService.getSavedViewStatuses(data.savedViews());
        
        // Collect status IDs from plan excluded statuses
        if (data.plans() != null && data.plans().plans() != null)
        {
            for (DeepPlan plan : data.plans().plans())
            {
                for (Long excludedStatusId : plan.getExcludedStatuses())
                {
                    // Plan excluded statuses are added to the same set as saved view statuses, so
                    // the exported names cover both and an ID used in both places is only fetched
                    // once. This call changes the set returned by the saved view service in place,
                    // so that set has to be mutable.
                    statusIds.add(String.valueOf(excludedStatusId));
                }
            }
        }
        
        // If no statuses to export, return empty map
        if (statusIds.isEmpty())
        {
            // An empty map is returned without calling the status service.
            return new HashMap<>();
        }
        
        Map<String, String> statusMap = new HashMap<>();
        try
        {
            // Fetch status details from source instance using the EnvironmentIssueStatusService
            Set<String> statusIdSet = new HashSet<>(statusIds);
            // The service is only asked for the collected IDs. IDs it does not return get no name
            // and therefore cannot be mapped on import.
            List<IssueStatus> statuses = environmentIssueStatusService.getIssueStatuses(statusIdSet);
            
            // Build map of status ID to status name
            statuses.forEach(status -> {
                statusMap.put(status.getId(), status.getName());
            });
        }
        catch (DataValidationException e)
        {
            // The export carries on with whatever was put in the map before the failure, usually
            // nothing, and records an audit error instead of failing the whole export.
            log.error("Error while exporting Jira Status data", e);
            logStatusExportTransformationError();
        }

        return statusMap;
    }

    /**
     * Transforms status names into target instance status IDs for import.
     * 
     * Steps:
     * 1. Builds target status name-to-ID mapping from target instance
     * 2. Uses exported data as source of truth: sourceStatusId -> sourceStatusName
     * 3. Updates saved views: transforms status IDs based on source-to-target mapping
     * 4. Updates plans: transforms excluded status IDs based on source-to-target mapping
     * 
     * @param combinedImportExportData the data to be imported with status references
     */
    public void transformImportData(final CombinedImportExportData combinedImportExportData)
    {
        // Without exported statuses there is no way to map IDs, so saved views and plans keep
        // their source IDs unchanged.
        if (combinedImportExportData.jira() == null || combinedImportExportData.jira().statuses() == null)
        {
            return;
        }

        // Get exported statuses: map of sourceStatusId -> sourceStatusName (source of truth)
        Map<String, String> exportedStatuses = combinedImportExportData.jira().statuses();
        
        // An empty export map means nothing can be mapped; returning here keeps the status IDs in
        // saved views and plans from being changed.
        if (exportedStatuses.isEmpty())
        {
            return;
        }

        // Build source-to-target status ID mapping
        Map<String, String> sourceToTargetStatusIdMap = new HashMap<>();
        
        // A DataValidationException here returns before saved views and plans are transformed, so
        // their status IDs are left unchanged rather than emptied by a partial mapping.
        try
        {
            // Build target instance statuses map: targetStatusName -> targetStatusId
            List<IssueStatus> targetStatuses = environmentIssueStatusService.getAllIssueStatuses();
            Map<String, String> targetNameToIdMap = new HashMap<>();
            for (IssueStatus targetStatus : targetStatuses)
            {
                // If two target statuses share a name, the later one in the list wins, because put
                // overwrites the earlier ID.
                targetNameToIdMap.put(targetStatus.getName(), targetStatus.getId());
            }
            
            // Build source-to-target mapping using exported data as source of truth
            for (Map.Entry<String, String> entry : exportedStatuses.entrySet())
            {
                String sourceStatusId = entry.getKey();
                String sourceStatusName = entry.getValue();
                
                // Matching is by exact status name, so renamed or differently cased statuses in
                // the target get no mapping and are dropped from saved views and plans. For
                // example, exported {"3": "In Progress"} with target "In Progress" -> "10001"
                // yields {"3": "10001"}.
                String targetStatusId = targetNameToIdMap.get(sourceStatusName);
                
                if (targetStatusId != null)
                {
                    sourceToTargetStatusIdMap.put(sourceStatusId, targetStatusId);
                }
                else
                {
                    // Each unmatched source status is recorded in the import audit log, with its
                    // name and source ID as attributes.
                    logStatusTransformationError(sourceStatusName, sourceStatusId);
                    log.debug("No matching status found in the target instance, status name: {}", sourceStatusName);
                }
            }
        }
        catch (DataValidationException e)
        {
            log.error("Error while transforming status data", e);
            return;
        }

        // Update saved views
        if (combinedImportExportData.savedViews() != null && !combinedImportExportData.savedViews().isEmpty())
        {
            for (List<SavedView> savedViews : combinedImportExportData.savedViews().values())
            {
                for (SavedView savedView : savedViews)
                {
                    // The full mapping is passed for every view; how unmapped IDs inside the
                    // preferences are handled is up to the saved view import transformer.
                    String updatedPreferences = savedViewImportTransformerService.transformStatusIds(
                            savedView.getPreferences(), sourceToTargetStatusIdMap);
                    savedView.setPreferences(updatedPreferences);
                }
            }
        }

        // Update plans - transform excluded statuses
        transformPlanExcludedStatuses(combinedImportExportData, sourceToTargetStatusIdMap);
    }

    /**
     * Transforms excluded status IDs in plans.
     * For each plan, maps old excluded status IDs to new ones using the status mapping.
     * 
     * @param combinedImportExportData the data to be imported
     * @param sourceToTargetStatusIdMap mapping from source status ID to target status ID
     */
    private void transformPlanExcludedStatuses(final CombinedImportExportData combinedImportExportData,
                                               final Map<String, String> sourceToTargetStatusIdMap)
    {
        if (combinedImportExportData.plans() == null || combinedImportExportData.plans().plans() == null)
        {
            return;
        }

        List<DeepPlan> plans = combinedImportExportData.plans().plans();
        
        for (DeepPlan plan : plans)
        {
            // Failures are caught per plan so that one bad plan does not stop the remaining plans
            // from being transformed.
            try
            {
                ImmutableSet<Long> oldExcludedStatuses = plan.getExcludedStatuses();
                if (oldExcludedStatuses.isEmpty())
                {
                    // The plan is left as it is instead of being reset to a new empty set.
                    continue; // Skip plans with no excluded statuses
                }
                
                // Transform old excluded status IDs to new ones
                Set<Long> newExcludedStatusesSet = new HashSet<>();
                for (Long oldStatusId : oldExcludedStatuses)
                {
                    // Mapping keys are the string form of the ID, so the Long is converted with
                    // String.valueOf to match, e.g. 3L -> "3".
                    String newStatusIdStr = sourceToTargetStatusIdMap.get(String.valueOf(oldStatusId));
                    if (newStatusIdStr != null)
                    {
                        // Long.parseLong throws on a non-numeric target ID; the catch below then
                        // leaves this plan's excluded statuses untouched and moves on to the next
                        // plan.
                        newExcludedStatusesSet.add(Long.parseLong(newStatusIdStr));
                    }
                    else
                    {
                        // If no mapping found, log and skip (status might not exist in target)
                        log.debug("Could not find new status ID for excluded status ID {} in plan {}", 
                                oldStatusId, plan.getId());
                    }
                }
                
                // Update the plan's excluded statuses
                plan.setExcludedStatuses(ImmutableSet.copyOf(newExcludedStatusesSet));
            }
            catch (Exception e)
            {
                log.error("Error while transforming plan excluded statuses", e);
            }
        }
    }


    private void logStatusExportTransformationError()
    {
        auditHelper.logExportObjectError(STATUS_TRANSFORM_ERROR_SUMMARY_KEY);
    }

    /**
     * Uses the same summary key as the export error, with the source status name and ID added as
     * attributes.
     */
    private void logStatusTransformationError(final String statusName, final String statusId)
    {
        AuditAttribute attrCustomFieldName = AuditAttribute.fromI18nKeys(
                "rm.jpo.audit.event.attribute.source.status.name", statusName)
                .build();
        AuditAttribute attrCustomFieldId = AuditAttribute.fromI18nKeys(
                "rm.jpo.audit.event.attribute.source.status.id", statusId)
                .build();

        auditHelper.logImportObjectError(STATUS_TRANSFORM_ERROR_SUMMARY_KEY,
                List.of(attrCustomFieldName, attrCustomFieldId));
    }
}
