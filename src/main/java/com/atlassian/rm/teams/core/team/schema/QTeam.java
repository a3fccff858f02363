/*
 * Query path for the TeamSchema table, used to build QueryDSL selects, inserts and updates. Each
 * column name comes from getColumnName with a TeamSchema getter name, so the names follow the
 * schema interface. The id path used elsewhere as team.id() comes from the base class.
 */
package com.atlassian.rm.teams.core.team.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.teams.core.common.schema.tables.TeamSchema;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.StringPath;

public class QTeam extends ActiveObjectsRelationalPathBase<TeamSchema>
{
    /**
     * Field initializers run after the super constructor, so getColumnName can already use the
     * table set up there.
     */
    private final StringPath title = createString(getColumnName("getTitle"));

    private final StringPath avatarUrl = createString(getColumnName("getAvatarUrl"));

    private final BooleanPath shareable = createBoolean(getColumnName("isShareable"));

    /**
     * Package-private, so within this package QTeamFactory and QTeamForSelect are what create
     * instances.
     */
    QTeam(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(TeamSchema.class, mediatorFactory, alias);
    }

    public StringPath title()
    {
        return title;
    }

    public StringPath avatarUrl()
    {
        return avatarUrl;
    }

    public BooleanPath shareable()
    {
        return shareable;
    }
}
