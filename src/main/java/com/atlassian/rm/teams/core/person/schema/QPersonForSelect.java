/*
 * Adds no columns to QPerson; it only marks the same aliased table as the one used for reading
 * rows.
 */
package com.atlassian.rm.teams.core.person.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

/**
 * The table under the alias of the factory's table, for reading the columns of selected rows.
 */
public class QPersonForSelect extends QPerson
{
    QPersonForSelect(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(mediatorFactory, alias);
    }
}
