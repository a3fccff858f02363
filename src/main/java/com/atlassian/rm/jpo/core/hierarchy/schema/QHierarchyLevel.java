/*
 * Querydsl path for the hierarchy level table, through which HierarchyConfigurationService reads
 * and writes levels.
 */
package com.atlassian.rm.jpo.core.hierarchy.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.common.schema.tables.HierarchyLevelSchema;
import com.querydsl.core.types.dsl.StringPath;

public class QHierarchyLevel extends ActiveObjectsRelationalPathBase<HierarchyLevelSchema>
{
    /**
     * Column names come from the schema's getter names, so renaming a getter in
     * HierarchyLevelSchema means changing this string too.
     */
    private final StringPath title = createString(getColumnName("getTitle"));
    private final StringPath issueTypeIds = createString(getColumnName("getIssueTypeIds"));

    public QHierarchyLevel(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(HierarchyLevelSchema.class, mediatorFactory, alias);
    }

    public StringPath title()
    {
        return title;
    }

    public StringPath issueTypeIds()
    {
        return issueTypeIds;
    }
}
