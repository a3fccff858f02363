/*
 * Holds one saved-view row as read by SavedViewService.getAllSavedViews. Id, subject, name and
 * default flag are fixed at construction. Preferences and the two user fields can be replaced
 * afterwards through setters.
 */
package com.atlassian.rm.jpo.core.savedview.data;

import java.util.Optional;

import javax.annotation.Nullable;

/**
 * A saved view of a subject (a plan): the view's preferences as JSON, with the users (by key) who made and last changed
 * it. Preferences and users are rewritten when the view moves to another host.
 */
public class SavedView
{
    private final long id;
    /**
     * A boxed Long rather than a primitive, so it can keep a null read from the subject column
     * without failing on unboxing.
     */
    private final Long subjectId;
    private final String name;
    /**
     * Not final, unlike the identity fields, because setPreferences replaces the stored
     * preferences text in place.
     */
    private String preferences;
    private final boolean isDefault;
    /**
     * The constructor stores whatever Optional it is given. The setters wrap a null argument as
     * Optional.empty(), so after any setter call this field is a non-null Optional.
     */
    private Optional<String> createdBy;
    private Optional<String> lastModifiedBy;

    public SavedView(final long id, final Long subjectId, final String name, final String preferences, final boolean isDefault,
                     final Optional<String> createdBy, final Optional<String> lastModifiedBy)
    {
        this.id = id;
        this.subjectId = subjectId;
        this.name = name;
        this.preferences = preferences;
        this.isDefault = isDefault;
        this.createdBy = createdBy;
        this.lastModifiedBy = lastModifiedBy;
    }

    public long getId()
    {
        return id;
    }

    public Long getSubjectId()
    {
        return subjectId;
    }

    public String getName()
    {
        return name;
    }

    public String getPreferences()
    {
        return preferences;
    }

    public void setPreferences(final String preferences)
    {
        this.preferences = preferences;
    }

    public boolean isDefault()
    {
        return isDefault;
    }

    public Optional<String> getCreatedBy()
    {
        return createdBy;
    }

    public void setCreatedBy(@Nullable final String createdBy)
    {
        this.createdBy = Optional.ofNullable(createdBy);
    }

    public Optional<String> getLastModifiedBy()
    {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(@Nullable final String lastModifiedBy)
    {
        this.lastModifiedBy = Optional.ofNullable(lastModifiedBy);
    }
}
