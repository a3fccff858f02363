package com.atlassian.rm.jp.core.importexport.transformers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.common.env.issues.IssueProperty;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.CombinedImportExportData;
import com.atlassian.rm.jp.core.importexport.data.IssueExportData;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.savedview.data.SavedView;
import com.atlassian.rm.jpo.core.scenario.data.DeepScenario;
import com.atlassian.rm.jpo.core.scenario.issue.data.ScenarioIssue;
import com.atlassian.rm.jpo.env.issueproperties.JiraIssuePropertyQueryService;
import com.atlassian.rm.jpo.env.issues.EnvironmentIssueService;
import com.atlassian.rm.jpo.env.issues.IssueStub;
import com.atlassian.rm.jpo.env.issues.SimpleIssueAttributes;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jp.core.importexport.transformers.JiraIssueTransformerService")
public class JiraIssueTransformerService {
    private static final String ISSUE_TRANSFORM_ERROR_SUMMARY_KEY = "rm.jpo.audit.event.import.transformation.error.issue.title";
    private static final Logger log = LoggerFactory.getLogger(JiraIssueTransformerService.class);
    private final EnvironmentIssueService environmentIssueService;
    private final JiraIssuePropertyQueryService jiraIssuePropertyQueryService;
    private final SavedViewExportTransformerService savedViewExportTransformerService;
    private final SavedViewImportTransformerService savedViewImportTransformerService;
    private final ImportExportAuditHelper auditHelper;

    @Autowired
    public JiraIssueTransformerService(
            final EnvironmentIssueService environmentIssueService,
            final JiraIssuePropertyQueryService jiraIssuePropertyQueryService,
            final SavedViewExportTransformerService savedViewExportTransformerService,
            final SavedViewImportTransformerService savedViewImportTransformerService,
            final ImportExportAuditHelper auditHelper) {
        this.environmentIssueService = environmentIssueService;
        this.jiraIssuePropertyQueryService = jiraIssuePropertyQueryService;
        this.savedViewExportTransformerService = savedViewExportTransformerService;
        this.savedViewImportTransformerService = savedViewImportTransformerService;
        this.auditHelper = auditHelper;
    }

    /**
     * Transforms Jira issue export data by collecting and deduplicating issue IDs from all relevant sources in the import/export bundle.
     * Issue IDs are extracted from:
     * <ul>
     *   <li><b>Parent issue links</b>: Extracted from issue property values (using {@code JiraIssuePropertyQueryService.findIssuesWithPropertyValue(IssueProperty.PARENT_ID)})</li>
     *   <li><b>Scenarios</b>: Item keys from scenario issues that were not added in the scenario</li>
     *   <li><b>Saved view dependencies</b>: All dependency issue IDs of the saved views</li>
     * </ul>
     * Returns a mapping of these issue IDs to minimal {@link IssueExportData} representing the issue's summary and project.
     *
     * @param exportData the full export data containing issues and their references in various subsystems
     * @return a map from issue ID to simplified issue export data, or an empty map if no relevant issues were found or an error occurred.
     */
    public Map<Long, IssueExportData> transformExportData(final CombinedImportExportData exportData) {
        // Any failure while collecting or looking up issues gives an empty map and an export audit
        // entry. The export does not fail.
        try {
            Set<Long> issueIds = new HashSet<>();
            // This step queries every issue in the instance that has a parent-id property, not
            // just the exported plans. It adds only the parent ids.
            extractIssueIDsFromPropertyValues(issueIds);
            extractIssueIDsFromScenarioIssues(exportData, issueIds);
            extractIssueIDsFromSavedViewDependencies(exportData, issueIds);

            if (issueIds.isEmpty()) {
                return Collections.emptyMap();
            }
            List<SimpleIssueAttributes> issues = environmentIssueService.findSimpleIssuesByIds(issueIds);
            // Collectors.toMap throws on a duplicate id. That lands in the catch block and empties
            // the whole result. Ids the service does not return are simply left out.
            return issues.stream()
                    .collect(Collectors.toMap(SimpleIssueAttributes::getId,
                            issue -> new IssueExportData(issue.getSummary(), issue.getProjectId())));
        } catch (Exception e) {
            log.error("Error while exporting data Jira issue data", e);
            logIssueExportTransformationError();
            return Collections.emptyMap();
        }
    }

    private void extractIssueIDsFromPropertyValues(final Set<Long> issueIds) {
        Map<Long, Long> issueIdToParentId = jiraIssuePropertyQueryService.findIssuesWithPropertyValue(IssueProperty.PARENT_ID);
        if (issueIdToParentId != null && !issueIdToParentId.isEmpty()) {
            Set<Long> parentIssueIds = new HashSet<>(issueIdToParentId.values());
            issueIds.addAll(parentIssueIds);
        }
    }

    private void extractIssueIDsFromScenarioIssues(final CombinedImportExportData exportData, final Set<Long> issueIds) {
        // Unlike the import path, scenarios() and its list are not null-checked here. A null there
        // is caught by the caller's catch block.
        for (Set<DeepScenario> scenarios : exportData.scenarios().scenarios()) {
            for (DeepScenario scenario : scenarios) {
                for (ScenarioIssue issue : scenario.getIssues()) {
                    // Issues added inside a scenario exist only in the plan. They have no Jira
                    // issue to match, so they are skipped.
                    if (issue.getScenarioType() == ScenarioType.ADDED) {
                        continue;
                    }
                    issueIds.add(Long.parseLong(issue.getItemKey()));
                }
            }
        }
    }

    private void extractIssueIDsFromSavedViewDependencies(final CombinedImportExportData exportData, final Set<Long> issueIds) {
        if (exportData.savedViews() == null || exportData.savedViews().isEmpty()) {
            return;
        }

        Set<Long> dependencyIssueIds = savedViewExportTransformerService.getSavedViewDependencyIssueIds(exportData.savedViews());
        issueIds.addAll(dependencyIssueIds);
    }

    /**
     * Transforms Jira issue import data by resolving issue IDs based on their summaries and project IDs.
     * <p>
     * For each issue in the import data, this method attempts to find a corresponding issue in the target environment
     * using the issue's summary and project ID. If a match is found, the issue's ID is mapped from the old ID
     * to the new one; with several matches the first one is used. Transformation failures (such as missing or
     * ambiguous matches) are logged, and audit errors are recorded.
     * <p>
     * Additionally, this method:
     * <ul>
     *   <li>Updates the item keys of scenario issues to the new issue IDs and drops those that couldn't be resolved.</li>
     *   <li>Transforms issue IDs in saved view preferences to use the new issue IDs.</li>
     * </ul>
     *
     * @param exportData The combined import/export data containing issue export information and other data.
     * @return A mapping from old issue IDs to their corresponding new IDs in the target environment,
     *         excluding any issues that couldn't be resolved. If there is no issue data, it returns an empty map.
     */
    public Map<Long, Long> transformImportData(final CombinedImportExportData exportData) {
        // Returning early skips the rewriting of scenario issues and saved views entirely. Their
        // old ids are then kept as they are.
        if (exportData.jira() == null || exportData.jira().issues() == null) {
            return Collections.emptyMap();
        }

        Map<Long, IssueExportData> issueIdToExportDataMap = exportData.jira().issues();
        if (issueIdToExportDataMap.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, Long> oldIdToNewIdMap = new HashMap<>();
        for (Map.Entry<Long, IssueExportData> entry : issueIdToExportDataMap.entrySet()) {
            Long oldIssueId = entry.getKey();
            IssueExportData issueExportData = entry.getValue();
            String summary = issueExportData.summary();
            long projectId = issueExportData.projectId();
            try {
                // The search may return loose matches. Only a case-sensitive, exact summary match
                // inside the same project counts.
                List<IssueStub> matchingIssues = environmentIssueService.findIssuesBySummary(summary, projectId);
                List<IssueStub> exactMatches = matchingIssues.stream()
                        .filter(issue -> issue.getSummary().equals(summary))
                        .toList();

                if (exactMatches.isEmpty()) {
                    logIssueTransformationError(summary, oldIssueId, projectId);
                    log.error("Error while fetching issue with summary '{}' and project ID {} on the target instance - no matching issues found", summary, projectId);
                    continue;
                }

                // An ambiguous match is still mapped to the first result, in the service's order.
                // It is also audited, so the import can be checked afterwards.
                if (exactMatches.size() > 1) {
                    logIssueTransformationError(summary, oldIssueId, projectId);
                    log.warn("Multiple issues found with summary '{}' and project ID {} on the target instance, using first match", summary, projectId);
                    oldIdToNewIdMap.put(oldIssueId, exactMatches.get(0).getId());
                } else {
                    oldIdToNewIdMap.put(oldIssueId, exactMatches.get(0).getId());
                }
            } catch (Exception e) {
                // A failed lookup for one issue is audited and skipped. The remaining issues are
                // still processed.
                logIssueTransformationError(summary, oldIssueId, projectId);
                log.error("Error while fetching issue with summary '{}' and project ID {} on the target instance", summary, projectId, e);
            }
        }

        // This must run after the map is complete. Scenario issues whose id did not resolve are
        // removed, not left pointing at source ids.
        transformScenarioIssues(exportData, oldIdToNewIdMap);

        if (exportData.savedViews() != null && !exportData.savedViews().isEmpty()) {
            for (List<SavedView> savedViewList : exportData.savedViews().values()) {
                for (SavedView savedView : savedViewList) {
                    // The preferences are rewritten using only the resolved ids. How unresolved
                    // ids are treated is up to transformIssueIds.
                    String transformedPreferences = savedViewImportTransformerService.transformIssueIds(
                            savedView.getPreferences(),
                            oldIdToNewIdMap
                    );
                    savedView.setPreferences(transformedPreferences);
                }
            }
        }

        return oldIdToNewIdMap;
    }

    private void transformScenarioIssues(final CombinedImportExportData exportData, final Map<Long, Long> oldIdToNewIdMap) {
        if (exportData.scenarios() == null || exportData.scenarios().scenarios() == null || exportData.scenarios().scenarios().isEmpty()) {
            return;
        }

        for (Set<DeepScenario> scenarios : exportData.scenarios().scenarios()) {
            for (DeepScenario scenario : scenarios) {
                List<ScenarioIssue> updatedIssues = new ArrayList<>();

                for (ScenarioIssue scenarioIssue : scenario.getIssues()) {
                    // Scenario-added issues have no Jira counterpart, so they are kept unchanged.
                    // Their item keys are not parsed.
                    if (scenarioIssue.getScenarioType() == ScenarioType.ADDED) {
                        updatedIssues.add(scenarioIssue);
                        continue;
                    }

                    // Only issues that are not ADDED reach this point, and their item keys must be
                    // numeric. An issue that is absent from the map falls out of updatedIssues,
                    // which removes it from the scenario.
                    Long oldIssueId = Long.parseLong(scenarioIssue.getItemKey());
                    if (oldIdToNewIdMap.containsKey(oldIssueId)) {
                        Long newIssueId = oldIdToNewIdMap.get(oldIssueId);
                        scenarioIssue.setItemKey(String.valueOf(newIssueId));
                        updatedIssues.add(scenarioIssue);
                    }
                }
                // The scenario gets a new immutable list, which keeps the original order of the
                // kept issues.
                scenario.setIssues(ImmutableList.copyOf(updatedIssues));
            }
        }
    }

    /**
     * This records one import audit entry per unresolved, ambiguous or failed issue. It holds the
     * summary, the source issue id and the project id.
     */
    private void logIssueTransformationError(final String summary, final Long issueId, final long projectId) {
        AuditAttribute issueSummaryAttribute = AuditAttribute.fromI18nKeys("rm.jpo.audit.event.attribute.source.issue.summary", summary).build();
        AuditAttribute issueIdAttribute = AuditAttribute.fromI18nKeys("rm.jpo.audit.event.attribute.source.issue.id", issueId.toString()).build();
        AuditAttribute projectIdAttribute = AuditAttribute.fromI18nKeys("rm.jpo.audit.event.attribute.source.project.id", String.valueOf(projectId)).build();
        auditHelper.logImportObjectError(ISSUE_TRANSFORM_ERROR_SUMMARY_KEY, List.of(issueSummaryAttribute, issueIdAttribute, projectIdAttribute));
    }

    private void logIssueExportTransformationError() {
        auditHelper.logExportObjectError(ISSUE_TRANSFORM_ERROR_SUMMARY_KEY);
    }
}
