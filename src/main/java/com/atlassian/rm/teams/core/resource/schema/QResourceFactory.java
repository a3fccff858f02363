/*
 * Spring component that creates the member table and its select subclass once, under a shared
 * alias, and returns those same instances on every call.
 */
package com.atlassian.rm.teams.core.resource.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.teams.core.base.schema.QEntityFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.teams.core.resource.schema.QResourceFactory")
public class QResourceFactory implements QEntityFactory<QResource>
{
    /**
     * Both instances carry this alias, so their columns name one aliased table.
     */
    private static final String ALIAS = "RESOURCE";

    private final QResource table;
    private final QResourceForSelect tableForSelect;

    @Autowired
    public QResourceFactory(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        this.table = new QResource(mediatorFactory, ALIAS);
        this.tableForSelect = new QResourceForSelect(mediatorFactory, ALIAS);
    }

    @Override
    public QResource table()
    {
        return table;
    }

    public QResourceForSelect tableForSelect()
    {
        return tableForSelect;
    }
}
