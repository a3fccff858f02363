/*
 * Spring component that builds the absence table and its select subclass once, both under the same
 * alias. It then hands those same two instances to every caller, so all code that asks this
 * factory shares them.
 */
package com.atlassian.rm.teams.core.person.absence.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.teams.core.base.schema.QEntityFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.teams.core.person.absence.schema.QPersonAbsenceFactory")
public class QPersonAbsenceFactory implements QEntityFactory<QPersonAbsence>
{
    /**
     * Both objects carry this alias, so columns taken from either one name the same aliased table
     * in a query.
     */
    private static final String ALIAS = "PERSON_ABSENCE";

    private final QPersonAbsence table;
    private final QPersonAbsenceForSelect tableForSelect;

    @Autowired
    public QPersonAbsenceFactory(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        this.table = new QPersonAbsence(mediatorFactory, ALIAS);
        this.tableForSelect = new QPersonAbsenceForSelect(mediatorFactory, ALIAS);
    }

    @Override
    public QPersonAbsence table()
    {
        return table;
    }

    public QPersonAbsenceForSelect tableForSelect()
    {
        return tableForSelect;
    }
}
