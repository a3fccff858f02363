/*
 * Describes the program permission table as QueryDSL paths, with column names read from the
 * getters of ProgramPermissionSchema. Unlike QPlanPermission it always uses the alias
 * "programPermission" and is not a cascading entity, so it offers no foreign-key lookup.
 */
package com.atlassian.rm.jpo.core.permissions.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.common.schema.tables.ProgramPermissionSchema;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QProgramPermission extends ActiveObjectsRelationalPathBase<ProgramPermissionSchema>
{
    /**
     * The id of the owning program; ProgramPermissionService filters on it when reading and sets
     * it when inserting.
     */
    private final NumberPath<Long> program = createNumber(getColumnName("getProgram"), Long.class);
    private final StringPath holderType = createString(getColumnName("getHolderType"));
    private final StringPath holderKey = createString(getColumnName("getHolderKey"));
    /**
     * An integer column; ProgramPermissionService writes Permission.intValue() into it and reads
     * it back through PermissionQueryResult.
     */
    private final NumberPath<Integer> permission = createNumber(getColumnName("getPermission"), Integer.class);

    public QProgramPermission(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        super(ProgramPermissionSchema.class, mediatorFactory, "programPermission");
    }

    public NumberPath<Long> program()
    {
        return program;
    }

    public StringPath holderType()
    {
        return holderType;
    }

    public StringPath holderKey()
    {
        return holderKey;
    }

    public NumberPath<Integer> permission()
    {
        return permission;
    }
}
