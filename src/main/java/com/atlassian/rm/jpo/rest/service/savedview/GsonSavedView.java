/*
 * Maps a saved view to and from its import/export JSON form. An absent creator or modifier becomes
 * null on the way out and an empty Optional on the way back.
 */
package com.atlassian.rm.jpo.rest.service.savedview;

import com.atlassian.rm.jpo.core.savedview.data.SavedView;
import com.google.gson.annotations.Expose;

import java.util.Optional;

public class GsonSavedView
{
    @Expose
    private long id;
    @Expose
    private String name;
    @Expose
    private String preferences;
    @Expose
    private boolean isDefault;
    @Expose
    private String createdBy;
    @Expose
    private String lastModifiedBy;

    public static GsonSavedView createForImportExport(final SavedView view)
    {
        final GsonSavedView gson = new GsonSavedView();
        gson.id = view.getId();
        gson.name = view.getName();
        gson.preferences = view.getPreferences();
        gson.isDefault = view.isDefault();
        gson.createdBy = view.getCreatedBy().orElse(null);
        gson.lastModifiedBy = view.getLastModifiedBy().orElse(null);
        return gson;
    }

    /**
     * The owning subject id is not part of the JSON, so the caller supplies it; the exported id is
     * reused as is.
     */
    public SavedView toSavedView(final Long subjectId)
    {
        return new SavedView(id, subjectId, name, preferences, isDefault, Optional.ofNullable(createdBy), Optional.ofNullable(lastModifiedBy));
    }
}
