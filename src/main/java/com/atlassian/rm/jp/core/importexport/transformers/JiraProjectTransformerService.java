/*
 * Carries Jira project references across instances by matching project keys. On export it gathers
 * project IDs from plan project issue sources, scenario versions, saved views and component data.
 * It then resolves them without a permission check to a map from project ID to key. On import it
 * looks those keys up in this instance to build an old-to-new ID map. Through that map it rewrites
 * in place plan issue sources, scenario version projects, the release, component and issue maps of
 * the jira section, and saved-view preferences. References to projects with no match are dropped
 * or cleared, and each unmatched key is recorded as an audit error.
 */
package com.atlassian.rm.jp.core.importexport.transformers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.common.env.EnvironmentServiceException;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.CombinedImportExportData;
import com.atlassian.rm.jp.core.importexport.data.ComponentData;
import com.atlassian.rm.jp.core.importexport.data.IssueExportData;
import com.atlassian.rm.jp.core.importexport.data.ReleaseExportData;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceType;
import com.atlassian.rm.jpo.core.plan.data.DeepPlan;
import com.atlassian.rm.jpo.core.project.ProjectService;
import com.atlassian.rm.jpo.core.savedview.data.SavedView;
import com.atlassian.rm.jpo.core.scenario.data.DeepScenario;
import com.atlassian.rm.jpo.core.scenario.version.data.ScenarioVersion;
import com.atlassian.rm.jpo.env.projects.EnvironmentProjectService;
import com.atlassian.rm.jpo.env.projects.JiraProject;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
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

@Component("com.atlassian.rm.jp.core.importexport.transformers.JiraProjectTransformerService")
public class JiraProjectTransformerService {
    /**
     * Summary key shared by the per-project import errors and the single export error.
     */
    private static final String PROJECT_TRANSFORM_ERROR_SUMMARY_KEY =
        "rm.jpo.audit.event.import.transformation.error.project.title";

    private static final Logger log = LoggerFactory.getLogger(JiraProjectTransformerService.class);

    private final ProjectService projectService;
    private final EnvironmentProjectService environmentProjectService;
    private final SavedViewExportTransformerService savedViewExportTransformerService;
    private final SavedViewImportTransformerService savedViewImportTransformerService;
    private final ImportExportAuditHelper auditHelper;

    @Autowired
    public JiraProjectTransformerService(
        final ProjectService projectService,
        final EnvironmentProjectService environmentProjectService,
        final SavedViewExportTransformerService savedViewExportTransformerService,
        final SavedViewImportTransformerService savedViewImportTransformerService,
        final ImportExportAuditHelper auditHelper
    ) {
        this.projectService = projectService;
        this.environmentProjectService = environmentProjectService;
        this.savedViewExportTransformerService = savedViewExportTransformerService;
        this.savedViewImportTransformerService = savedViewImportTransformerService;
        this.auditHelper = auditHelper;
    }

    /**
     * Transforms export data related to Jira projects.
     *
     * @param data the combined import/export data to transform
     * @return a map of project IDs to project keys
     */
    public Map<Long, String> transformExportData(final CombinedImportExportData data) {
        // A set, so a project referenced by several plans, versions, views or components is
        // fetched once.
        final Set<Long> projectIds = new HashSet<Long>();

        if (data.plans() != null && data.plans().plans() != null) {
            for (final DeepPlan plan : data.plans().plans()) {
                for (final IssueSource issueSource : plan.getIssueSources()) {
                    // Only project-type issue sources contribute IDs; other source types are
                    // ignored here.
                    if (issueSource.getType() == IssueSourceType.Project) {
                        // A project issue source stores the project ID as a string; a non-numeric
                        // value throws NumberFormatException, which is not caught in this method.
                        projectIds.add(Long.parseLong(issueSource.getValue()));
                    }
                }
            }
        }

        if (data.scenarios() != null && data.scenarios().scenarios() != null) {
            for (final Set<DeepScenario> scenarios : data.scenarios().scenarios()) {
                for (final DeepScenario scenario : scenarios) {
                    // Add all project IDs referenced in scenario versions
                    for (final ScenarioVersion version : scenario.getVersions()) {
                        // Versions without a project contribute nothing.
                        if (version.getProjectId().isPresent()) {
                            projectIds.add(version.getProjectId().get());
                        }
                    }
                }
            }
        }

        // Add all project IDs referenced in saved views
        projectIds.addAll(savedViewExportTransformerService.getSavedViewProjects(data.savedViews()));

        // Add project IDs from component export data if component data exists
        if (data.jira() != null && data.jira().components() != null) {
            // Only the component values are read; each contributes the project it belongs to.
            for (final ComponentData componentData : data.jira().components().values()) {
                projectIds.add(componentData.getProjectId());
            }
        }

        final Map<Long, String> projectKeyMap = new HashMap<>();
        // Only EnvironmentServiceException is caught; it is logged and audited, and the export
        // continues with an empty map. Other exceptions propagate. Projects the service does not
        // return simply get no key entry.
        try {
            final List<JiraProject> projects =
                projectService.getProjectsByIdWithoutPermissionCheck(new ArrayList<>(projectIds));

            for (final JiraProject project : projects) {
                projectKeyMap.put(project.getId(), project.getKey());
            }
        } catch (final EnvironmentServiceException e) {
            log.error("Error while exporting Jira Project data", e);
            logProjectExportTransformationError();
        }

        return projectKeyMap;
    }

    /**
     * Transforms import data by mapping project IDs from the exported data to the current environment.
     * Uses project keys to match projects between the two instances.
     *
     * @param combinedImportExportData the imported import/export data
     */
    public void transformImportData(final CombinedImportExportData combinedImportExportData) {
        // Early return if no data is available for transformation
        if (combinedImportExportData.jira() == null || combinedImportExportData.jira().projects() == null) {
            // Without the exported project map no old ID can be translated, so none of the data
            // below is touched.
            return;
        }

        // Old project ID to project key mapping from the exported data
        final Map<Long, String> oldIdToKeyMap = combinedImportExportData.jira().projects();
        // An empty map also leaves all data untouched, including releases, components and issues.
        if (oldIdToKeyMap.isEmpty()) {
            return;
        }

        // Find corresponding projects in the current environment
        final List<String> projectKeys = new ArrayList<>(oldIdToKeyMap.values());
        // One batch lookup by key; keys with no project here are absent from the result. There is
        // no try block, so a failure propagates before any data is changed.
        final List<JiraProject> projects =
            environmentProjectService.getProjectsByKeyWithoutPermissionCheck(projectKeys);

        final Map<String, Long> keyToNewIdMap = new HashMap<>();
        for (final JiraProject project : projects) {
            keyToNewIdMap.put(project.getKey(), project.getId());
        }

        // Map old IDs to new IDs
        final Map<Long, Long> oldIdToNewIdMap = new HashMap<>();
        // Example: old {100 -> "ABC", 200 -> "XYZ"} with ABC found here as 500 gives {100 -> 500}.
        // 200 is audited and gets no entry, so every later step treats it as unmapped.
        for (final Map.Entry<Long, String> entry : oldIdToKeyMap.entrySet()) {
            final Long oldId = entry.getKey();
            final String projectKey = entry.getValue();
            final Long newId = keyToNewIdMap.get(projectKey);
            if (newId != null) {
                oldIdToNewIdMap.put(oldId, newId);
            } else {
                logProjectTransformationError(projectKey, oldId);
                log.debug("No matching project found in the target instance, project key: {}", projectKey);
            }
        }

        // Transform plans
        if (combinedImportExportData.plans() != null && combinedImportExportData.plans().plans() != null) {
            // Each plan's issue source list is rebuilt: non-project sources are kept in their
            // original order, and project sources are kept only if their project maps.
            for (final DeepPlan plan : combinedImportExportData.plans().plans()) {
                final List<IssueSource> newIssueSources = new ArrayList<>();

                for (final IssueSource issueSource : plan.getIssueSources()) {
                    if (issueSource.getType() == IssueSourceType.Project) {
                        updateProjectIssueSourceValue(newIssueSources, issueSource, oldIdToNewIdMap);
                    } else {
                        newIssueSources.add(issueSource);
                    }
                }

                // The list is replaced with an immutable copy rather than edited in place.
                plan.setIssueSources(ImmutableList.copyOf(newIssueSources));
            }
        }

        // Transform scenarios
        if (combinedImportExportData.scenarios() != null && combinedImportExportData.scenarios().scenarios() != null) {
            for (final Set<DeepScenario> scenarios : combinedImportExportData.scenarios().scenarios()) {
                for (final DeepScenario scenario : scenarios) {
                    for (final ScenarioVersion version : scenario.getVersions()) {
                        // Mapped versions get the new project ID. Unmapped versions are set to
                        // empty, which detaches them from any project. Versions that already had
                        // no project are left alone.
                        if (version.getProjectId().isPresent()) {
                            final Long oldProjectId = version.getProjectId().get();
                            final Long newProjectId = oldIdToNewIdMap.get(oldProjectId);
                            if (newProjectId != null) {
                                version.setProjectId(Optional.of(newProjectId));
                            } else {
                                log.debug("Could not find new project ID for old project ID {}", oldProjectId);
                                version.setProjectId(Optional.empty());
                            }
                        }
                    }
                }
            }
        }

        // Transform release ID projects
        if (combinedImportExportData.jira().releases() != null) {
            // Releases are keyed by version ID; keys stay the same and only the project ID inside
            // each entry is swapped.
            Map<Long, ReleaseExportData> oldReleasesMap = combinedImportExportData.jira().releases();
            Map<Long, ReleaseExportData> newReleasesMap = new HashMap<>();

            for (Map.Entry<Long, ReleaseExportData> entry : oldReleasesMap.entrySet()) {
                Long versionId = entry.getKey();
                ReleaseExportData releaseData = entry.getValue();
                Long oldProjectId = releaseData.projectId();
                Long newProjectId = oldIdToNewIdMap.get(oldProjectId);

                if (newProjectId != null) {
                    // A new ReleaseExportData is built, since the project ID is changed by
                    // creating a new object rather than by a setter.
                    newReleasesMap.put(versionId, new ReleaseExportData(newProjectId, releaseData.name()));
                } else {
                    log.debug("Could not find new project ID for old project ID {} in release data, removing release",
                        oldProjectId);
                    // Skip releases where project can't be mapped rather than adding with invalid project ID
                }
            }

            // Clearing and refilling keeps the same map instance held by the jira section, so
            // other holders see the result. The map must be mutable; Map.clear throws
            // UnsupportedOperationException on an immutable map.
            oldReleasesMap.clear();
            oldReleasesMap.putAll(newReleasesMap);
        }

        // Transform component ID projects
        if (combinedImportExportData.jira().components() != null) {
            // Components are keyed by component ID and remapped the same way as releases, keeping
            // the component name.
            Map<Long, ComponentData> oldComponentsMap = combinedImportExportData.jira().components();
            Map<Long, ComponentData> newComponentsMap = new HashMap<>();

            for (Map.Entry<Long, ComponentData> entry : oldComponentsMap.entrySet()) {
                Long componentId = entry.getKey();
                ComponentData componentData = entry.getValue();
                Long oldProjectId = componentData.getProjectId();
                Long newProjectId = oldIdToNewIdMap.get(oldProjectId);

                if (newProjectId != null) {
                    newComponentsMap.put(
                        componentId,
                        new ComponentData(newProjectId, componentData.getComponentName())
                    );
                } else {
                    log.debug(
                        "Could not find new project ID for old project ID {} in component data, removing component",
                        oldProjectId
                    );
                    // Skip components where project can't be mapped rather than adding with invalid project ID
                }
            }

            // The same map instance is refilled, so unmapped components disappear from the jira
            // section.
            oldComponentsMap.clear();
            oldComponentsMap.putAll(newComponentsMap);
        }

        // Transform issue ID projects
        if (combinedImportExportData.jira().issues() != null) {
            // Issues are keyed by issue ID; the summary is kept and only the project ID changes.
            Map<Long, IssueExportData> oldIssuesMap = combinedImportExportData.jira().issues();
            Map<Long, IssueExportData> newIssuesMap = new HashMap<>();

            for (Map.Entry<Long, IssueExportData> entry : oldIssuesMap.entrySet()) {
                Long issueId = entry.getKey();
                IssueExportData issueExportData = entry.getValue();
                Long oldProjectId = issueExportData.projectId();
                Long newProjectId = oldIdToNewIdMap.get(oldProjectId);

                if (newProjectId != null) {
                    newIssuesMap.put(
                        issueId,
                        new IssueExportData(issueExportData.summary(), newProjectId)
                    );
                } else {
                    log.debug(
                        "Could not find new project ID for old project ID {} in issue export data, removing issue",
                        oldProjectId
                    );
                    // Skip issues where project can't be mapped rather than adding with invalid project ID
                }
            }

            // Refilled in place like releases and components, so issues in unmapped projects are
            // removed.
            oldIssuesMap.clear();
            oldIssuesMap.putAll(newIssuesMap);
        }

        // Transform saved views
        if (combinedImportExportData.savedViews() != null && !combinedImportExportData.savedViews().isEmpty()) {
            // The saved-view transformer gets only mapped IDs; unmapped old IDs have no entry in
            // this map, unlike the issue type transform, which stores nulls.
            for (final List<SavedView> savedViewList : combinedImportExportData.savedViews().values()) {
                for (final SavedView savedView : savedViewList) {
                    final String transformedPreferences =
                        savedViewImportTransformerService.transformProjectIds(
                            savedView.getPreferences(),
                            oldIdToNewIdMap
                        );
                    savedView.setPreferences(transformedPreferences);
                }
            }
        }
    }

    /**
     * Changes the IssueSource object itself and appends it to the new list; an unmapped source is
     * not appended, which removes it from the plan. A non-numeric value throws
     * NumberFormatException, which is not caught and stops the import transform partway through.
     */
    private void updateProjectIssueSourceValue(
        final List<IssueSource> newIssueSources,
        final IssueSource issueSource,
        final Map<Long, Long> oldIdToNewIdMap
    ) {
        final Long oldProjectId = Long.parseLong(issueSource.getValue());
        final Long newProjectId = oldIdToNewIdMap.get(oldProjectId);
        if (newProjectId != null) {
            issueSource.setValue(String.valueOf(newProjectId));
            newIssueSources.add(issueSource);
        } else {
            log.debug(
                "Could not find new project ID for old project ID {} in issue source {}",
                oldProjectId,
                issueSource.getId()
            );
        }
    }

    /**
     * Records one import error per unmatched project, with its key and old ID as attributes.
     */
    private void logProjectTransformationError(final String projectKey, final Long projectId) {
        final AuditAttribute projectKeyAttribute =
            AuditAttribute.fromI18nKeys("rm.jpo.audit.event.attribute.source.project.key", projectKey).build();
        final AuditAttribute projectIdAttribute = AuditAttribute
            .fromI18nKeys("rm.jpo.audit.event.attribute.source.project.id", projectId.toString())
            .build();
        auditHelper.logImportObjectError(
            PROJECT_TRANSFORM_ERROR_SUMMARY_KEY,
            List.of(projectKeyAttribute, projectIdAttribute)
        );
    }

    /**
     * The export error carries only the summary key, with no per-project attributes.
     */
    private void logProjectExportTransformationError() {
        auditHelper.logExportObjectError(PROJECT_TRANSFORM_ERROR_SUMMARY_KEY);
    }
}
