/*
 * Adds no columns to QResource; it only types the same aliased table for reading rows.
 */
package com.atlassian.rm.teams.core.resource.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

/**
 * The table under the alias of the factory's table, for reading the columns of selected rows.
 */
public class QResourceForSelect extends QResource
{
    QResourceForSelect(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(mediatorFactory, alias);
    }
}
