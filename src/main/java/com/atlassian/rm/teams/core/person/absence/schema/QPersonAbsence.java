/*
 * Maps the person-absence table to QueryDSL paths, so that queries can name its person id, title,
 * start date and end date columns. Each path is built once, when the object is created, from the
 * column name that getColumnName returns for a PersonAbsenceSchema getter. The accessors return
 * those same instances on every call. As a CascadingQEntity, it reports through getFkFor the
 * column that ties an absence row to its person.
 */
package com.atlassian.rm.teams.core.person.absence.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.teams.core.common.schema.tables.PersonAbsenceSchema;
import com.atlassian.rm.teams.core.person.schema.QPerson;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QPersonAbsence extends ActiveObjectsRelationalPathBase<PersonAbsenceSchema> implements CascadingQEntity<PersonAbsenceSchema>
{
    /**
     * Field initializers run only after the superclass constructor has returned, so every path is
     * created against a base that already holds the schema class and alias.
     */
    private final NumberPath<Long> personId = createNumber(getColumnName("getPersonId"), Long.class);

    private final StringPath title = createString(getColumnName("getTitle"));

    private final NumberPath<Long> startDate = createNumber(getColumnName("getStartDate"), Long.class);

    private final NumberPath<Long> endDate = createNumber(getColumnName("getEndDate"), Long.class);

    QPersonAbsence(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(PersonAbsenceSchema.class, mediatorFactory, alias);
    }

    public NumberPath<Long> personId()
    {
        return personId;
    }

    public StringPath title()
    {
        return title;
    }

    public NumberPath<Long> startDate()
    {
        return startDate;
    }

    public NumberPath<Long> endDate()
    {
        return endDate;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // Only QPerson itself is accepted, because the equals test is exact: any other class,
        // QPersonForSelect included, makes checkArgument throw IllegalArgumentException.
        Preconditions.checkArgument(entity.equals(QPerson.class));
        return personId;
    }
}
