/*
 * Querydsl path for the cross-project version table under the fixed alias xProjectVersion, adding
 * typed plan and name columns to the base path.
 */
package com.atlassian.rm.jpo.core.xprojectversion.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.common.schema.tables.XProjectVersionSchema;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QXProjectVersion extends ActiveObjectsRelationalPathBase<XProjectVersionSchema>
{
    private final NumberPath<Long> plan = createNumber(getColumnName("getPlan"), Long.class);
    /**
     * A string path, so the name is set on insert and read back as text by XProjectVersionService.
     */
    private final StringPath name = createString(getColumnName("getName"));

    /**
     * The NoSuchMethodException from the base constructor is not caught here, and
     * XProjectVersionService lets it escape its own constructor.
     */
    public QXProjectVersion(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        super(XProjectVersionSchema.class, mediatorFactory, "xProjectVersion");
    }

    public NumberPath<Long> plan()
    {
        return plan;
    }

    public StringPath name()
    {
        return name;
    }
}
