/*
 * Runs one import pass over a single CombinedImportExportData object by handing that same object
 * to twelve entity transformers in a fixed sequence. The transformers share no state apart from
 * that object. Only the issue transformer's result is kept: the map from old issue IDs to new
 * issue IDs on the target instance, which becomes this method's return value.
 */
package com.atlassian.rm.jp.core.importexport.transformers;

import com.atlassian.rm.jp.core.importexport.data.CombinedImportExportData;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service responsible for orchestrating Jira data transformations.
 * Delegates to specialized transformer services for each Jira entity type.
 */
@Component("com.atlassian.rm.jp.core.importexport.transformers.JiraDataTransformerService")
public class JiraDataTransformerService {
    /**
     * Each transformer is final and set once by the constructor, so the component holds no state
     * that changes between calls.
     */
    private final JiraUserTransformerService userTransformerService;
    private final JiraProjectTransformerService projectTransformerService;
    private final JiraBoardTransformerService boardTransformerService;
    private final JiraFilterTransformerService filterTransformerService;
    private final CustomFieldTransformerService customFieldTransformerService;
    private final JiraIssueTypeTransformerService jiraIssueTypeTransformerService;
    private final JiraIssueTransformerService issueTransformerService;
    private final JiraReleaseTransformerService jiraReleaseTransformerService;
    private final JiraComponentTransformerService jiraComponentTransformerService;
    private final JiraStatusTransformerService jiraStatusTransformerService;
    private final JiraStatusCategoryTransformerService jiraStatusCategoryTransformerService;
    private final JiraSprintTransformerService jiraSprintTransformerService;

    /**
     * Spring supplies every transformer bean; the constructor only stores them.
     */
    @Autowired
    public JiraDataTransformerService(
            final JiraUserTransformerService userTransformerService,
            final JiraProjectTransformerService projectTransformerService,
            final JiraBoardTransformerService boardTransformerService,
            final JiraFilterTransformerService filterTransformerService,
            final CustomFieldTransformerService customFieldTransformerService,
            final JiraIssueTypeTransformerService jiraIssueTypeTransformerService,
            final JiraIssueTransformerService issueTransformerService,
            final JiraReleaseTransformerService jiraReleaseTransformerService,
            final JiraComponentTransformerService jiraComponentTransformerService,
            final JiraStatusTransformerService jiraStatusTransformerService,
            final JiraStatusCategoryTransformerService jiraStatusCategoryTransformerService,
            final JiraSprintTransformerService jiraSprintTransformerService) {
        this.userTransformerService = userTransformerService;
        this.projectTransformerService = projectTransformerService;
        this.boardTransformerService = boardTransformerService;
        this.filterTransformerService = filterTransformerService;
        this.customFieldTransformerService = customFieldTransformerService;
        this.jiraIssueTypeTransformerService = jiraIssueTypeTransformerService;
        this.issueTransformerService = issueTransformerService;
        this.jiraReleaseTransformerService = jiraReleaseTransformerService;
        this.jiraComponentTransformerService = jiraComponentTransformerService;
        this.jiraStatusTransformerService = jiraStatusTransformerService;
        this.jiraStatusCategoryTransformerService = jiraStatusCategoryTransformerService;
        this.jiraSprintTransformerService = jiraSprintTransformerService;
    }

    /**
     * Orchestrates transformations of all relevant Jira entities across the provided import data.
     * This method delegates to specialized transformer services for each entity type.
     * 
     * @param combinedImportExportData the data to be transformed
     * @return a mapping of old issue IDs to their corresponding new IDs post-import
     */
    public Map<Long, Long> transformData(final CombinedImportExportData combinedImportExportData) {
        // Each step receives the same data object, so anything an earlier step changes in it is
        // visible to every later step.
        userTransformerService.transformImportData(combinedImportExportData);
        projectTransformerService.transformImportData(combinedImportExportData);
        boardTransformerService.transformImportData(combinedImportExportData);
        // The filter step maps each exported filter ID to the first target filter whose name is
        // exactly equal. For example, old 10 named "Team A" becomes target 42, so plan issue
        // sources with value "10" are rewritten to "42". Filter issue sources with no match are
        // removed from their plan, and the missing filter is audited.
        filterTransformerService.transformImportData(combinedImportExportData);
        customFieldTransformerService.transformImportData(combinedImportExportData);
        jiraIssueTypeTransformerService.transformImportData(combinedImportExportData);
        jiraReleaseTransformerService.transformImportData(combinedImportExportData);
        jiraComponentTransformerService.transformImportData(combinedImportExportData);
        jiraStatusTransformerService.transformImportData(combinedImportExportData);
        jiraStatusCategoryTransformerService.transformImportData(combinedImportExportData);
        jiraSprintTransformerService.transformImportData(combinedImportExportData);
        // The issue step runs last, and its map is returned. It matches each issue by exact
        // summary within its exported project ID. If there are several exact matches, it takes the
        // first one but still records an audit error. Issues with no match, or whose lookup
        // throws, are left out of the map. Scenario issues not marked ADDED that point at such IDs
        // are dropped. Issue IDs in saved view preferences are rewritten using the map.
        return issueTransformerService.transformImportData(combinedImportExportData);
    }
}
