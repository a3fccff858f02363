/*
 * QueryDSL path for the program table's title, owner and description columns. Each column name is
 * resolved from the ProgramSchema getter of the same name. The id and all-columns paths that
 * ProgramPersistence uses come from the base class.
 */
package com.atlassian.rm.jpo.core.program.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.common.schema.tables.ProgramSchema;
import com.querydsl.core.types.dsl.StringPath;

public class QProgram extends ActiveObjectsRelationalPathBase<ProgramSchema>
{
    private final StringPath title = createString(getColumnName("getTitle"));
    private final StringPath owner = createString(getColumnName("getOwner"));
    private final StringPath description = createString(getColumnName("getDescription"));

    /**
     * Package-private; QProgramFactory creates instances and chooses the alias.
     */
    QProgram(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(ProgramSchema.class, mediatorFactory, alias);
    }

    public StringPath title()
    {
        return title;
    }

    public StringPath owner()
    {
        return owner;
    }

    public StringPath description()
    {
        return description;
    }
}
