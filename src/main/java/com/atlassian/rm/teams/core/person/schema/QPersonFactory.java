/*
 * Spring component that creates the person table and its select subclass once, under one alias,
 * and returns the same instances on every call.
 */
package com.atlassian.rm.teams.core.person.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.teams.core.base.schema.QEntityFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.teams.core.person.schema.QPersonFactory")
public class QPersonFactory implements QEntityFactory<QPerson>
{
    /**
     * Shared by both instances, so their columns refer to one aliased table.
     */
    private static final String ALIAS = "PERSON";

    private final QPerson table;
    private final QPersonForSelect tableForSelect;

    @Autowired
    public QPersonFactory(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        this.table = new QPerson(mediatorFactory, ALIAS);
        this.tableForSelect = new QPersonForSelect(mediatorFactory, ALIAS);
    }

    @Override
    public QPerson table()
    {
        return table;
    }

    public QPersonForSelect tableForSelect()
    {
        return tableForSelect;
    }
}
