package com.atlassian.rm.jp.core.importexport.importers;

import com.atlassian.rm.jp.core.importexport.data.CombinedImportExportData;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(value = "com.atlassian.rm.jp.core.importexport.importers.DefaultCombinedImportService")
public class DefaultCombinedImportService implements CombinedImportService {

    private final TeamImportService teamImportService;
    private final PlanImportService planImportService;
    private final PlanVersionImportService planVersionImportService;
    private final CrossProjectReleaseImportService crossProjectReleaseImportService;
    private final ScenarioImportService scenarioImportService;
    private final ProgramImportService programImportService;
    private final CustomFieldImportService customFieldImportService;
    private final PluginPermissionsImportService pluginPermissionsImportService;
    private final IssuePropertyImportService issuePropertyImportService;
    private final SavedViewImportService savedViewImportService;

    @Autowired
    public DefaultCombinedImportService(
            final TeamImportService teamImportService,
            final PlanImportService planImportService,
            final PlanVersionImportService planVersionImportService,
            final CrossProjectReleaseImportService crossProjectReleaseImportService,
            final ScenarioImportService scenarioImportService,
            final ProgramImportService programImportService,
            final CustomFieldImportService customFieldImportService,
            final PluginPermissionsImportService pluginPermissionsImportService,
            final IssuePropertyImportService issuePropertyImportService,
            final SavedViewImportService savedViewImportService) {
        this.teamImportService = teamImportService;
        this.planImportService = planImportService;
        this.planVersionImportService = planVersionImportService;
        this.crossProjectReleaseImportService = crossProjectReleaseImportService;
        this.scenarioImportService = scenarioImportService;
        this.programImportService = programImportService;
        this.customFieldImportService = customFieldImportService;
        this.pluginPermissionsImportService = pluginPermissionsImportService;
        this.issuePropertyImportService = issuePropertyImportService;
        this.savedViewImportService = savedViewImportService;
    }

    @Override
    public void importData(final CombinedImportExportData combinedImportExportData, final Map<Long, Long> issueIdMapping) {
        // Map of old team id to new team id
        final Map<Long, Long> teamIdMapping = new HashMap<>();
        // Map of old resource id to new resource id
        final Map<Long, Long> resourceIdMapping = new HashMap<>();
        // Map of old plan id to new plan id
        final Map<Long, Long> planIdMapping = new HashMap<>();
        // Map of old program id to new program id
        final Map<Long, Long> programIdMap = new HashMap<>();
        // Map of old xproject version id to new xproject version id
        final Map<Long, Long> xProjectVersionIdMapping = new HashMap<>();
        // Map old issue source id to new issue source id
        final Map<Long, Long> issueSourceIdMapping = new HashMap<>();

        // Import the teams first so later imports can map team ids.
        teamImportService.importData(
                combinedImportExportData.teams(),
                teamIdMapping,
                resourceIdMapping
        );
        // Import the plans if they exist and add old id mapping to new id.
        planImportService.importData(
                combinedImportExportData.plans(),
                teamIdMapping,
                planIdMapping,
                issueSourceIdMapping

        );
        // Import the cross project releases if they exist and add old id mapping to new id.
        crossProjectReleaseImportService.importData(
                combinedImportExportData.crossProjectReleases(),
                planIdMapping,
                xProjectVersionIdMapping
        );
        // Import the versions if they exist.
        planVersionImportService.importData(
                combinedImportExportData.planVersions(),
                planIdMapping,
                xProjectVersionIdMapping
        );
        // Import the scenarios if they exist.
        scenarioImportService.importData(
                combinedImportExportData.scenarios(),
                planIdMapping,
                teamIdMapping,
                resourceIdMapping,
                xProjectVersionIdMapping
        );
        // Import the programs if they exist.
        programImportService.importData(
                combinedImportExportData.programData(),
                planIdMapping,
                programIdMap
        );
        // Import the custom fields if they exist.
        customFieldImportService.importData(
                combinedImportExportData.customFieldData(),
                planIdMapping,
                programIdMap
        );

        // Permissions take no id maps, so their place in the sequence does not depend on earlier
        // steps.
        pluginPermissionsImportService.importData(combinedImportExportData.pluginPermissions());

        // Remap team, plan and parent ids stored in issue properties
        issuePropertyImportService.importData(teamIdMapping, planIdMapping, issueIdMapping);

        // Import the saved views if they exist.
        savedViewImportService.importData(
                combinedImportExportData.savedViews(),
                planIdMapping,
                teamIdMapping,
                xProjectVersionIdMapping,
                issueSourceIdMapping
        );
    }
}
