/*
 * QueryDSL table model for person-ability rows, each linking a person id to a skill id. The two
 * column paths are resolved from the PersonAbilitySchema getter names through getColumnName, so
 * renaming a getter changes the column it resolves to. getFkFor, required by CascadingQEntity,
 * names the column that refers to a person.
 */
package com.atlassian.rm.teams.core.ability.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.teams.core.common.schema.tables.PersonAbilitySchema;
import com.atlassian.rm.teams.core.person.schema.QPerson;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.dsl.NumberPath;

public class QPersonAbility extends ActiveObjectsRelationalPathBase<PersonAbilitySchema> implements CascadingQEntity<PersonAbilitySchema>
{
    private final NumberPath<Long> personId = createNumber(getColumnName("getPersonId"), Long.class);

    private final NumberPath<Long> skillId = createNumber(getColumnName("getSkillId"), Long.class);

    /**
     * Package-private, so only code in this package, such as QPersonAbilityFactory, can create
     * instances.
     */
    QPersonAbility(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(PersonAbilitySchema.class, mediatorFactory, alias);
    }

    public NumberPath<Long> personId()
    {
        return personId;
    }

    public NumberPath<Long> skillId()
    {
        return skillId;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // Any entity class other than QPerson fails with IllegalArgumentException, because
        // personId is the only foreign key this model knows.
        Preconditions.checkArgument(entity.equals(QPerson.class));
        return personId;
    }
}
