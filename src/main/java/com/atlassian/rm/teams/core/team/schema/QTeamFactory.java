/*
 * A Spring component that builds both team paths once at startup and hands out the same instances
 * on every call. Both use the alias TEAM, so a query that mixes them refers to one SQL alias.
 */
package com.atlassian.rm.teams.core.team.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.teams.core.base.schema.QEntityFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.teams.core.team.schema.QTeamFactory")
public class QTeamFactory implements QEntityFactory<QTeam>
{
    /**
     * Shared by table and tableForSelect, so their columns resolve against the same alias.
     */
    private static final String ALIAS = "TEAM";

    private final QTeam table;
    private final QTeamForSelect tableForSelect;

    @Autowired
    public QTeamFactory(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        this.table = new QTeam(mediatorFactory, ALIAS);
        this.tableForSelect = new QTeamForSelect(mediatorFactory, ALIAS);
    }

    @Override
    public QTeam table()
    {
        return table;
    }

    public QTeamForSelect tableForSelect()
    {
        return tableForSelect;
    }
}
