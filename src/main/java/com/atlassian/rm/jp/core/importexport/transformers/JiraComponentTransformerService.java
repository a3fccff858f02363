/*
 * Carries project component references in saved view preferences across instances. Export asks the
 * saved view export service for the component IDs the views use and records each component's
 * project ID and name. Import finds a component with the same name under the same project ID in
 * the target and builds a source-to-target ID map. The saved view import service then rewrites
 * each view's preferences with that map. Unresolved components are audited on import and left out
 * of the map.
 */
package com.atlassian.rm.jp.core.importexport.transformers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.jira.bc.EntityNotFoundException;
import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.bc.project.component.ProjectComponentManager;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.CombinedImportExportData;
import com.atlassian.rm.jp.core.importexport.data.ComponentData;
import com.atlassian.rm.jpo.core.savedview.data.SavedView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jp.core.importexport.transformers.JiraComponentTransformerService")
public class JiraComponentTransformerService {

  private static final String COMPONENT_TRANSFORM_ERROR_SUMMARY_KEY =
      "rm.jpo.audit.event.import.transformation.error.component.title";
  private static final Logger log = LoggerFactory.getLogger(JiraComponentTransformerService.class);

  private final SavedViewExportTransformerService savedViewExportTransformerService;
  private final SavedViewImportTransformerService savedViewImportTransformerService;
  private final ProjectComponentManager projectComponentManager;
  private final ImportExportAuditHelper auditHelper;

  @Autowired
  public JiraComponentTransformerService(
      final SavedViewExportTransformerService savedViewExportTransformerService,
      final SavedViewImportTransformerService savedViewImportTransformerService,
      final ProjectComponentManager projectComponentManager,
      final ImportExportAuditHelper auditHelper) {
    this.savedViewExportTransformerService = savedViewExportTransformerService;
    this.savedViewImportTransformerService = savedViewImportTransformerService;
    this.projectComponentManager = projectComponentManager;
    this.auditHelper = auditHelper;
  }

  /**
   * Returns a new empty mutable map when no saved view references a component. A component that is
   * not found is logged at debug and skipped. Any other exception stops the loop, audits an export
   * error and returns the entries gathered so far.
   */
  public Map<Long, ComponentData> transformExportData(final CombinedImportExportData data) {
    final Set<Long> componentIds = savedViewExportTransformerService.getSavedViewComponents(
        data.savedViews());
    if (componentIds.isEmpty()) {
      return new HashMap<>();
    }

    final Map<Long, ComponentData> componentMap = new HashMap<>();
    try {
      for (Long componentId : componentIds) {
        try {
          final ProjectComponent component = projectComponentManager.find(componentId);
          // Only the project ID and name are stored, because import matches on exactly this pair.
          componentMap.put(componentId,
              new ComponentData(component.getProjectId(),
                  component.getName()));
        } catch (EntityNotFoundException e) {
          log.debug("Could not find component with ID: {}", componentId, e);
        }
      }
    } catch (Exception e) {
      log.error("Error while exporting project component data", e);
      logComponentExportTransformationError();
    }
    return componentMap;
  }

  /**
   * Transform component IDs in saved view preferences.
   * <p>
   * This method should be called to map component IDs from the origin to target instance.
   * Matching is done based on the project ID and component name.
   *
   * @param combinedImportExportData {@link CombinedImportExportData} to import
   */
  public void transformImportData(final CombinedImportExportData combinedImportExportData) {
    if (combinedImportExportData.jira() == null || combinedImportExportData.jira()
        .components() == null) {
      return;
    }

    final Map<Long, ComponentData> oldIdToComponentDataMap = combinedImportExportData.jira()
        .components();
    if (oldIdToComponentDataMap.isEmpty()) {
      return;
    }

    // Find corresponding local component IDs based on the origin component data's project ID and name
    // Map old component ID to local component ID
    final Map<Long, Long> oldIdToNewIdMap = new HashMap<>();
    for (Map.Entry<Long, ComponentData> entry : oldIdToComponentDataMap.entrySet()) {
      Long oldComponentId = entry.getKey();
      ComponentData componentData = entry.getValue();
      // The source project ID is used unchanged, so a component matches only if its project has
      // the same ID in the target. Example: source component 300 {project 10000, "Backend"} maps
      // to whatever ID "Backend" has in project 10000 here, say 310.
      long projectId = componentData.getProjectId();
      String componentName = componentData.getComponentName();

      try {
        ProjectComponent component = projectComponentManager.findByComponentName(
            projectId, componentName);

        // A null result and any exception during lookup are handled alike: the name and source ID
        // are audited and the component is left out of the map.
        if (component != null) {
          oldIdToNewIdMap.put(oldComponentId, component.getId());
          continue;
        }

        logComponentTransformationError(componentName, oldComponentId);
        log.debug("No matching component found in the target instance, project ID: {}, component name: {}",
            projectId, componentName);

      } catch (Exception e) {
        logComponentTransformationError(componentName, oldComponentId);
        log.debug("Error while finding component in the target instance, project ID: {}, component name: {}",
            projectId, componentName, e);
      }
    }

    // Saved views are the only consumer of the component map, so without them the method ends
    // here.
    if (combinedImportExportData.savedViews() == null
        || combinedImportExportData.savedViews().isEmpty()) {
      return;
    }

    // Update component IDs in saved view preferences
    for (List<SavedView> savedViewList : combinedImportExportData.savedViews().values()) {
      for (SavedView savedView : savedViewList) {
        final String transformedPreferences =
            savedViewImportTransformerService.transformComponentIds(
                savedView.getPreferences(),
                oldIdToNewIdMap);
        savedView.setPreferences(transformedPreferences);
      }
    }
  }

  private void logComponentExportTransformationError() {
    auditHelper.logExportObjectError(COMPONENT_TRANSFORM_ERROR_SUMMARY_KEY);
  }

  /**
   * Audits one unresolved component, with its name and source ID as attributes.
   */
  private void logComponentTransformationError(final String componentName, final Long componentId) {
    AuditAttribute componentNameAttribute =
        AuditAttribute.fromI18nKeys(
            "rm.jpo.audit.event.attribute.source.component.name",
            componentName
        ).build();

    AuditAttribute componentIdAttribute =
        AuditAttribute.fromI18nKeys(
            "rm.jpo.audit.event.attribute.source.component.id",
            componentId.toString()
        ).build();

    auditHelper.logImportObjectError(COMPONENT_TRANSFORM_ERROR_SUMMARY_KEY,
        List.of(componentNameAttribute, componentIdAttribute));
  }
}
