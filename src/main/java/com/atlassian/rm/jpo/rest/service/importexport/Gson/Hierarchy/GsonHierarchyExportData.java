/*
 * Converts hierarchy export data to and from a Gson-serialisable form that holds only the list of
 * levels. The constructor maps each level to a GsonHierarchyLevel, or keeps null when there is no
 * configuration. toHierarchyExportData converts back. Levels that fail to convert are dropped one
 * at a time, and a DataValidationException while building the configuration yields data with a
 * null configuration.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Hierarchy;

import com.atlassian.rm.common.basics.gson.entities.GsonEntity;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jp.core.importexport.data.HierarchyExportData;
import com.atlassian.rm.jpo.core.hierarchy.data.DefaultHierarchyConfiguration;
import com.atlassian.rm.jpo.core.hierarchy.data.HierarchyConfiguration;
import com.atlassian.rm.jpo.core.hierarchy.data.HierarchyLevel;
import com.atlassian.rm.jpo.rest.service.hierarchy.GsonHierarchyLevel;
import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GsonHierarchyExportData implements GsonEntity {
    private static final Logger log = LoggerFactory.getLogger(GsonHierarchyExportData.class);

    /**
     * Null when the exported data had no configuration.
     */
    @Expose
    private List<GsonHierarchyLevel> levels;

    public GsonHierarchyExportData(final HierarchyExportData data) {
        // The data argument itself must be non-null; only its configuration may be null.
        if (data.hierarchyConfiguration() == null) {
            this.levels = null;
        } else {
            this.levels = data.hierarchyConfiguration()
                    .getLevels()
                    .stream()
                    .map(GsonHierarchyLevel::from)
                    .toList();
        }
    }

    public List<GsonHierarchyLevel> getLevels() {
        return levels;
    }

    public HierarchyExportData toHierarchyExportData() {
        // An empty list maps to a null configuration just like an absent one. An export with zero
        // levels therefore imports as nothing, not as an empty hierarchy.
        if (levels == null || levels.isEmpty()) {
            return new HierarchyExportData(null);
        }

        try {
            // Levels that fail to convert are logged and skipped
            List<HierarchyLevel> hierarchyLevels = levels.stream()
                    .map(gsonLevel -> {
                        try {
                            return gsonLevel.toHierarchyLevel();
                        } catch (Exception e1) {
                            log.error("Error while converting GsonHierarchyLevel to HierarchyLevel. Skipping.", e1);
                            // A null marks the level for the filter below. For example, three
                            // levels where the second fails produce a two-level configuration.
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .toList();

            // If every level was skipped, the list passed here is empty.
            HierarchyConfiguration hierarchyConfiguration = new DefaultHierarchyConfiguration(hierarchyLevels);
            return new HierarchyExportData(hierarchyConfiguration);
        } catch (DataValidationException e) {
            // Only DataValidationException is caught here. Any other exception from building the
            // configuration propagates to the caller.
            log.error("Error while importing HierarchyConfiguration", e);
        }
        return new HierarchyExportData(null);
    }
}
