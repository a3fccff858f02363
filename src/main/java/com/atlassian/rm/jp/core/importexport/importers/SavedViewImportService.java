package com.atlassian.rm.jp.core.importexport.importers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.transformers.SavedViewImportTransformerService;
import com.atlassian.rm.jpo.core.savedview.SavedViewService;
import com.atlassian.rm.jpo.core.savedview.data.PlanSavedViewCreateRequest;
import com.atlassian.rm.jpo.core.savedview.data.SavedView;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Responsible for importing saved views.
 */
@Component("com.atlassian.rm.jp.core.importexport.importers.SavedViewImportService")
public class SavedViewImportService
{
    /**
     * Plans that were not imported are skipped quietly, at debug level; only a saved view that
     * fails on its own is audited.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SavedViewImportService.class);
    private static final String SAVED_VIEW_IMPORT_ERROR_KEY = "rm.jpo.audit.event.import.error.portfolio.savedviews.title";


    private final SavedViewService savedViewService;
    private final SavedViewImportTransformerService savedViewImportTransformerService;
    private final ImportExportAuditHelper auditHelper;

    @Autowired
    public SavedViewImportService(final SavedViewService savedViewService, 
                                  final SavedViewImportTransformerService savedViewImportTransformerService,
                                  final ImportExportAuditHelper auditHelper)
    {
        this.savedViewService = savedViewService;
        this.savedViewImportTransformerService = savedViewImportTransformerService;
        this.auditHelper = auditHelper;
    }

    /**
     * Transforms entity IDs in saved view preferences to target instance IDs and creates new saved views 
     *
     * @param savedViews a map containing Plan ID as the Key and the List of Saved View data as the Value
     * @param planIdMapping a map containing all the ids of the old plan as the key, and the new plan ids as the Value
     * @param teamIdMapping a map containing all the ids of the old teams as the key, and the new team ids as the Value
     * @param crossProjectReleaseIdMapping a map containing all the ids of the old cross project releases as the key, and the new cross project releases ids as the Value
     * @param issueSourceIdMapping a map containing all the ids of the old issue source ids as the key, and the new issue source ids as the Value
     */
    public void importData(final Map<Long, List<SavedView>> savedViews, final Map<Long, Long> planIdMapping, 
            final Map<Long, Long> teamIdMapping, final Map<Long, Long> crossProjectReleaseIdMapping, 
            final Map<Long, Long> issueSourceIdMapping)
    {
        // A null or empty map means nothing to import.
        if(savedViews != null && !savedViews.isEmpty())
        {
            for(Map.Entry<Long, List<SavedView>> entry: savedViews.entrySet())
            {
                Long oldPlanId = entry.getKey();
                // planIdMapping must hold every plan that was imported successfully; a missing
                // entry causes all of that plan's saved views to be skipped without any audit
                // entry.
                Long newPlanId = planIdMapping.get(oldPlanId);
                if(newPlanId == null)
                {
                    // The plan was not imported, so its saved views are skipped.
                    LOGGER.debug("Skipping saved views for plan {} as it was not imported", oldPlanId);
                    continue;
                }

                // Saved views are created one by one, so one failure does not stop the rest of the
                // same plan.
                for(SavedView savedView : entry.getValue())
                {
                    try
                    {
                        // Ids in the preferences are rewritten using the team, cross-project
                        // release and issue source mappings. Those imports must finish first, or
                        // the saved views will point at ids that are missing.
                        String transformedPreferences = savedViewImportTransformerService
                                .transformARJPreferences(savedView.getPreferences(), teamIdMapping,
                                        crossProjectReleaseIdMapping, issueSourceIdMapping);
                        PlanSavedViewCreateRequest createRequest = new PlanSavedViewCreateRequest(newPlanId,
                                savedView.getName(),
                                transformedPreferences,
                                savedView.isDefault(),
                                savedView.getCreatedBy());
                        savedViewService.createSavedView(createRequest);
                    }
                    catch(Exception e)
                    {
                        // The audit records the old plan id, since the failure relates to the
                        // source data.
                        logSavedViewImportError(savedView.getName(), oldPlanId);
                        LOGGER.error("Error while importing saved view '{}' for plan {}", savedView.getName(), oldPlanId, e);
                    }
                }
            }
        }
    }

    private void logSavedViewImportError(final String savedViewName, final Long planId)
    {
        AuditAttribute savedViewNameAttribute = AuditAttribute
                .fromI18nKeys("rm.jpo.audit.event.attribute.source.savedview.name", savedViewName).build();
        AuditAttribute planIdAttribute = AuditAttribute.fromI18nKeys("rm.jpo.audit.event.attribute.source.plan.id", planId.toString())
                .build();
        auditHelper.logImportObjectError(SAVED_VIEW_IMPORT_ERROR_KEY,
                List.of(savedViewNameAttribute, planIdAttribute));
    }
}
