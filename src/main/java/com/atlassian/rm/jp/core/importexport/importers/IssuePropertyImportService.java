/*
 * Rewrites ids stored in issue properties so they point at the teams, plans and parent issues
 * created by the import, not those from the export. importData runs three passes in turn: team id,
 * exclude-from-plan plan ids, and parent id. Each pass returns at once when its mapping is null or
 * empty. Otherwise it queries every issue carrying its property through
 * JiraIssuePropertyQueryService and writes translated values back with
 * EnvironmentIssuePropertyService. Values that have no mapping are left as they are. A failed
 * write is audited with the issue id and property key, then logged, and the pass continues with
 * the next issue.
 */
package com.atlassian.rm.jp.core.importexport.importers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.common.env.issues.CollectionIssueProperty;
import com.atlassian.rm.common.env.issues.EnvironmentIssuePropertyService;
import com.atlassian.rm.common.env.issues.IssueProperty;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.transformers.JiraIssueTransformerService;
import com.atlassian.rm.jpo.env.issueproperties.JiraIssuePropertyQueryService;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(value = "com.atlassian.rm.jp.core.importexport.importers.IssuePropertyImportService")
public class IssuePropertyImportService {

    private static final Logger log = LoggerFactory.getLogger(IssuePropertyImportService.class);

    private final ImportExportAuditHelper auditHelper;
    private final JiraIssuePropertyQueryService issuePropertyQueryService;
    private final EnvironmentIssuePropertyService environmentIssuePropertyService;
    private final JiraIssueTransformerService jiraIssueTransformerService;

    @Autowired
    public IssuePropertyImportService(
            final ImportExportAuditHelper auditHelper,
            final JiraIssuePropertyQueryService issuePropertyQueryService,
            final EnvironmentIssuePropertyService environmentIssuePropertyService,
            final JiraIssueTransformerService jiraIssueTransformerService) {
        this.auditHelper = auditHelper;
        this.issuePropertyQueryService = issuePropertyQueryService;
        this.environmentIssuePropertyService = environmentIssuePropertyService;
        this.jiraIssueTransformerService = jiraIssueTransformerService;
    }

    /**
     * teamIdMapping and planIdMapping come from the team and plan imports, and issueIdMap maps
     * source issue ids to target issue ids. Only write failures are caught inside the passes, so
     * an exception from a query leaves importData and skips any passes after it.
     */
    public void importData(
            final Map<Long, Long> teamIdMapping,
            final Map<Long, Long> planIdMapping,
            final Map<Long, Long> issueIdMap) {
        importTeamIdProperty(teamIdMapping);
        importExcludeFromPlanProperty(planIdMapping);
        importParentIDProperty(issueIdMap);
    }

    private void importTeamIdProperty(final Map<Long, Long> teamIdMapping) {
        if (teamIdMapping == null || teamIdMapping.isEmpty()) {
            return;
        }

        // The keys are issue ids and the values are the team ids stored in the property, which
        // still refer to the source teams.
        final Map<Long, Long> issueIdToOldTeamId = issuePropertyQueryService.findIssuesWithPropertyValue(IssueProperty.TEAM_ID);

        for (long issueId : issueIdToOldTeamId.keySet()) {
            long oldTeamId = issueIdToOldTeamId.get(issueId);
            // Example: issue 100 stores team 3 and the mapping holds {3→30}, so 30 is written. A
            // team with no mapping leaves the issue untouched.
            if (!teamIdMapping.containsKey(oldTeamId)) {
                continue;
            }

            try {
                long newId = teamIdMapping.get(oldTeamId);
                environmentIssuePropertyService.set(issueId, Long.valueOf(newId), IssueProperty.TEAM_ID, true);
            } catch (Exception e) {
                logIssuePropertyImportError(String.valueOf(issueId), IssueProperty.TEAM_ID.toString());
                log.error("Error while updating {} property for issue {}", IssueProperty.TEAM_ID, issueId, e);
            }
        }
    }

    private void importExcludeFromPlanProperty(final Map<Long, Long> planIdMapping) {
        if (planIdMapping == null || planIdMapping.isEmpty()) {
            return;
        }

        // Each issue maps to the set of plan ids it is excluded from, still as source plan ids.
        final Map<Long, Set<Long>> issueIdToPlanIds = issuePropertyQueryService.findIssuesWithCollectionPropertyValue(
                CollectionIssueProperty.EXCLUDE_FROM_PLAN
        );

        for (var entry : issueIdToPlanIds.entrySet()) {
            long issueId = entry.getKey();

            final Set<Long> currentPlanIds = entry.getValue();
            // Issues with a null or empty set have nothing to translate.
            if (currentPlanIds == null || currentPlanIds.isEmpty()) {
                continue;
            }

            // Unmapped plan ids are kept, so exclusions from plans outside the import survive.
            // Example: {3,9} with {3→40} becomes {40,9}. Because the result is a HashSet, two old
            // ids that map to the same new id collapse into one.
            boolean anyPlansUpdated = false;
            final Set<Long> updatedPlanIds = new HashSet<>();
            for (final Long oldPlanId : currentPlanIds) {
                if (planIdMapping.containsKey(oldPlanId)) {
                    final Long newPlanId = planIdMapping.get(oldPlanId);
                    updatedPlanIds.add(newPlanId);
                    anyPlansUpdated = true;
                } else {
                    updatedPlanIds.add(oldPlanId);
                }
            }

            // When no id was mapped, the new set equals the current one, so the write is skipped.
            if (!anyPlansUpdated) {
                continue;
            }

            try {
                // The whole translated set replaces the property's previous value.
                environmentIssuePropertyService.set(issueId, updatedPlanIds, CollectionIssueProperty.EXCLUDE_FROM_PLAN);
            } catch (Exception e) {
                logIssuePropertyImportError(String.valueOf(issueId), CollectionIssueProperty.EXCLUDE_FROM_PLAN.toString());
                log.error("Error while updating {} property for issue {}", CollectionIssueProperty.EXCLUDE_FROM_PLAN, issueId, e);
            }
        }
    }

    private void importParentIDProperty(final Map<Long, Long> sourceIssueIdToTargetIdMap) {
        if (sourceIssueIdToTargetIdMap == null || sourceIssueIdToTargetIdMap.isEmpty()) {
            return;
        }

        // The keys are issue ids in the target, used directly for the write. The values are stored
        // parent ids, looked up as source ids in the map.
        final Map<Long, Long> targetChildIssueIdToSourceParentId = issuePropertyQueryService.findIssuesWithPropertyValue(
                IssueProperty.PARENT_ID
        );

        for (long targetChildIssueId : targetChildIssueIdToSourceParentId.keySet()) {
            long sourceParentId = targetChildIssueIdToSourceParentId.get(targetChildIssueId);
            // Example: child 500 stores parent 12 and the map holds {12→812}, so 812 is written on
            // issue 500. Parents with no mapping keep their stored value.
            if (!sourceIssueIdToTargetIdMap.containsKey(sourceParentId)) {
                continue;
            }

            try {
                long targetParentId = sourceIssueIdToTargetIdMap.get(sourceParentId);
                environmentIssuePropertyService.set(targetChildIssueId, Long.valueOf(targetParentId), IssueProperty.PARENT_ID, true);
            } catch (Exception e) {
                logIssuePropertyImportError(String.valueOf(targetChildIssueId), IssueProperty.PARENT_ID.toString());
                log.error("Error while updating {} property for issue {}", IssueProperty.PARENT_ID, targetChildIssueId, e);
            }
        }
    }

    /**
     * All three passes share this summary key, and the property key attribute is what tells them
     * apart in the audit log.
     */
    private void logIssuePropertyImportError(final String issueId, final String propertyKey) {
        String auditSummaryKey = "rm.jpo.audit.event.import.error.issue.property.title";
        final AuditAttribute issueIdAttribute = AuditAttribute
                .fromI18nKeys("rm.jpo.audit.event.attribute.source.issue.id", issueId)
                .build();
        final AuditAttribute propertyKeyAttribute = AuditAttribute
                .fromI18nKeys("rm.jpo.audit.event.attribute.source.issue.property.key", propertyKey)
                .build();
        auditHelper.logImportObjectError(auditSummaryKey, List.of(issueIdAttribute, propertyKeyAttribute));
    }
}
