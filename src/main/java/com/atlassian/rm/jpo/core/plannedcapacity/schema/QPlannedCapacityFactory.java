/*
 * Spring component that returns a new QPlannedCapacity path on each call, always under one fixed
 * alias and built from the shared mediator factory.
 */
package com.atlassian.rm.jpo.core.plannedcapacity.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.plannedcapacity.schema.QPlannedCapacityFactory")
public class QPlannedCapacityFactory
{
    private final ActiveObjectsMediatorFactory mediatorFactory;

    @Autowired
    public QPlannedCapacityFactory(final ActiveObjectsMediatorFactory mediatorFactory)
    {
        this.mediatorFactory = mediatorFactory;
    }

    public QPlannedCapacity table()
    {
        try
        {
            return new QPlannedCapacity(mediatorFactory, "plannedCapacity");
        }
        catch (final NoSuchMethodException e)
        {
            // NoSuchMethodException is rethrown as IllegalStateException so that
            // PlannedCapacityPersistence need not declare it.
            throw new IllegalStateException(e);
        }
    }
}
