/*
 * Subclass of the absence table that adds no columns; it only gives row-reading code a distinct
 * type for the same aliased table.
 */
package com.atlassian.rm.teams.core.person.absence.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

/**
 * The table under the alias of the factory's table, for reading the columns of selected rows.
 */
public class QPersonAbsenceForSelect extends QPersonAbsence
{
    QPersonAbsenceForSelect(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(mediatorFactory, alias);
    }
}
