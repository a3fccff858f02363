/*
 * Adds no columns to QResourceAvailability; it only gives the reading side its own type for the
 * same aliased table.
 */
package com.atlassian.rm.teams.core.resource.availability.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

/**
 * The table under the alias of the factory's table, for reading the columns of selected rows.
 */
public class QResourceAvailabilityForSelect extends QResourceAvailability
{
    QResourceAvailabilityForSelect(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(mediatorFactory, alias);
    }
}
