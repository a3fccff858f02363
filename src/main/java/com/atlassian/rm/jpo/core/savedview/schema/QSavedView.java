/*
 * Describes the savedView table's columns as Querydsl paths for SavedViewService. Each column name
 * comes from getColumnName, given the name of a SavedViewSchema accessor, instead of a literal
 * column string.
 */
package com.atlassian.rm.jpo.core.savedview.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.common.schema.tables.SavedViewSchema;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QSavedView extends ActiveObjectsRelationalPathBase<SavedViewSchema>
{
    /**
     * These field initializers run after the super constructor returns, so getColumnName already
     * has SavedViewSchema and the mediator factory when they execute.
     */
    private final NumberPath<Long> subjectId = createNumber(getColumnName("getSubjectId"), Long.class);
    private final StringPath name = createString(getColumnName("getName"));
    private final StringPath preferences = createString(getColumnName("getPreferences"));
    /**
     * Uses the boolean accessor form isDefaultView, and exposes the column as defaultView().
     */
    private final BooleanPath defaultView = createBoolean(getColumnName("isDefaultView"));
    private final StringPath createdBy = createString(getColumnName("getCreatedBy"));
    private final StringPath lastModifiedBy = createString(getColumnName("getLastModifiedBy"));

    public QSavedView(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        // A NoSuchMethodException thrown here propagates out through SavedViewService's
        // constructor.
        super(SavedViewSchema.class, mediatorFactory, "savedView");
    }

    public NumberPath<Long> subjectId()
    {
        return subjectId;
    }

    public StringPath name()
    {
        return name;
    }

    public StringPath preferences()
    {
        return preferences;
    }

    public BooleanPath defaultView()
    {
        return defaultView;
    }

    public StringPath createdBy()
    {
        return createdBy;
    }

    public StringPath lastModifiedBy()
    {
        return lastModifiedBy;
    }
}
