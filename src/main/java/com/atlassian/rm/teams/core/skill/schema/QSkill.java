/*
 * Maps the skill table to a QueryDSL path for its title column. The path is resolved once from the
 * SkillSchema getter name, and the same instance is returned on every call.
 */
package com.atlassian.rm.teams.core.skill.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.teams.core.common.schema.tables.SkillSchema;
import com.querydsl.core.types.dsl.StringPath;

public class QSkill extends ActiveObjectsRelationalPathBase<SkillSchema>
{
    private final StringPath title = createString(getColumnName("getTitle"));

    QSkill(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(SkillSchema.class, mediatorFactory, alias);
    }

    public StringPath title()
    {
        return title;
    }
}
