/*
 * Maps the person table to QueryDSL string paths for its title, avatar URL and Jira user columns.
 * Each path is resolved once from a PersonSchema getter name and returned as the same instance on
 * every call. It declares no foreign-key column, unlike the cascading absence, member and
 * availability tables.
 */
package com.atlassian.rm.teams.core.person.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.teams.core.common.schema.tables.PersonSchema;
import com.querydsl.core.types.dsl.StringPath;

public class QPerson extends ActiveObjectsRelationalPathBase<PersonSchema>
{
    private final StringPath title = createString(getColumnName("getTitle"));

    private final StringPath avatarUrl = createString(getColumnName("getAvatarUrl"));

    private final StringPath jiraUser = createString(getColumnName("getJiraUser"));

    /**
     * Package-private, so instances are created by code in this package, such as QPersonFactory
     * and QPersonForSelect.
     */
    QPerson(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(PersonSchema.class, mediatorFactory, alias);
    }

    public StringPath title()
    {
        return title;
    }

    public StringPath avatarUrl()
    {
        return avatarUrl;
    }

    public StringPath jiraUser()
    {
        return jiraUser;
    }
}
