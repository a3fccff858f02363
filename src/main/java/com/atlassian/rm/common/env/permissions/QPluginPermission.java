package com.atlassian.rm.common.env.permissions;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.querydsl.core.types.dsl.StringPath;

public class QPluginPermission extends ActiveObjectsRelationalPathBase<PluginPermissionSchema>
{
    private final StringPath targetType = createString(getColumnName("getTargetType"));

    private final StringPath targetId = createString(getColumnName("getTargetId"));

    private final StringPath holderType = createString(getColumnName("getHolderType"));

    private final StringPath holderId = createString(getColumnName("getHolderId"));

    QPluginPermission(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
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
}
