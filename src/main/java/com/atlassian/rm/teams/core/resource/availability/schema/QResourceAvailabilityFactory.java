/*
 * Spring component that creates the availability table and its select subclass once, under a
 * single alias. Every caller that asks this factory receives those same two instances.
 */
package com.atlassian.rm.teams.core.resource.availability.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.teams.core.base.schema.QEntityFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.teams.core.resource.availability.schema.QResourceAvailabilityFactory")
public class QResourceAvailabilityFactory implements QEntityFactory<QResourceAvailability>
{
    /**
     * Both instances use this alias, so a query can mix columns taken from either one.
     */
    private static final String ALIAS = "RESOURCE_AVAILABILITY";

    private final QResourceAvailability table;
    private final QResourceAvailabilityForSelect tableForSelect;

    @Autowired
    public QResourceAvailabilityFactory(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        this.table = new QResourceAvailability(mediatorFactory, ALIAS);
        this.tableForSelect = new QResourceAvailabilityForSelect(mediatorFactory, ALIAS);
    }

    @Override
    public QResourceAvailability table()
    {
        return table;
    }

    public QResourceAvailabilityForSelect tableForSelect()
    {
        return tableForSelect;
    }
}
