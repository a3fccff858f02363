/*
 * Defines the QueryDSL column paths of the permission table, one for each getter of
 * PluginPermissionSchema, so that queries can test those columns with typed expressions.
 */
package com.atlassian.rm.common.env.permissions;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QPluginPermission extends ActiveObjectsRelationalPathBase<PluginPermissionSchema>
{
    /**
     * Field initialisers run after the superclass constructor, so getType() and the mediator are
     * already set when these names are worked out, and getTargetType becomes TARGET_TYPE. If a
     * getter is renamed in the schema, construction fails with NoSuchMethodException.
     */
    private final StringPath targetType = createString(getColumnName("getTargetType"));

    private final StringPath targetId = createString(getColumnName("getTargetId"));

    private final StringPath holderType = createString(getColumnName("getHolderType"));

    private final StringPath holderId = createString(getColumnName("getHolderId"));

    /**
     * Only the permission and version columns are numeric paths, and the other four are compared
     * as strings.
     */
    private final NumberPath<Integer> permission = createNumber(getColumnName("getPermission"), Integer.class);

    private final NumberPath<Long> version = createNumber(getColumnName("getVersion"), Long.class);

    /**
     * The alias names this instance of the table in SQL, and the checked exception comes from the
     * column initialisers above.
     */
    public QPluginPermission(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(PluginPermissionSchema.class, mediatorFactory, alias);
    }

    public StringPath targetType()
    {
        return targetType;
    }

    public StringPath targetId()
    {
        return targetId;
    }

    public StringPath holderType()
    {
        return holderType;
    }

    public StringPath holderId()
    {
        return holderId;
    }

    public NumberPath<Integer> permission()
    {
        return permission;
    }

    public NumberPath<Long> version()
    {
        return version;
    }
}
