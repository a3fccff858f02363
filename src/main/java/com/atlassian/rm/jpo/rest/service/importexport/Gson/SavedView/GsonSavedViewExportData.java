/*
 * Holds saved views grouped under Long keys for plan import and export. Each list element is
 * converted through GsonSavedView in both directions, and each key stays with its list.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.SavedView;

import com.atlassian.rm.common.basics.gson.entities.GsonEntity;
import com.atlassian.rm.jpo.core.savedview.data.SavedView;
import com.atlassian.rm.jpo.rest.service.savedview.GsonSavedView;
import com.google.gson.annotations.Expose;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Used in plan import/export. Holds data from {@link SavedView}
 *
 */
public class GsonSavedViewExportData implements GsonEntity
{
    @Expose
    private Map<Long, List<GsonSavedView>> savedViews;

    @SuppressWarnings ("unused") // used by GSON
    @Deprecated
    private GsonSavedViewExportData() {}

    public GsonSavedViewExportData(Map<Long, List<SavedView>> savedViews)
    {
        // A null map is stored as null rather than as an empty map; toSavedViews later reads that
        // null back as an empty map.
        if (savedViews == null)
        {
            this.savedViews = null;
            return;
        }
        // The keys come from a Map, so they are unique and Collectors.toMap cannot meet a
        // duplicate key here.
        this.savedViews = savedViews.entrySet().stream().collect(
                Collectors.toMap(Map.Entry::getKey, v -> v.getValue()
                        .stream()
                        .map(GsonSavedView::createForImportExport)
                        .toList()));
    }

    public Map<Long, List<GsonSavedView>> getSavedViews()
    {
        return savedViews;
    }

    public Map<Long, List<SavedView>> toSavedViews()
    {
        if (savedViews == null)
        {
            return Collections.emptyMap();
        }
        // Each view is rebuilt with the map key it was grouped under passed to toSavedView. For
        // example, an entry 7 -> [a, b] gives 7 -> [a.toSavedView(7), b.toSavedView(7)].
        return savedViews.entrySet().stream().collect(
                Collectors.toMap(Map.Entry::getKey, v ->
                        v.getValue()
                                .stream()
                                .map(value -> value.toSavedView(v.getKey()))
                                .collect(Collectors.toList())));
    }
}
