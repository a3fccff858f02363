/*
 * A QTeam with no members of its own, under a caller-chosen alias; its package-private constructor
 * keeps creation inside this package.
 */
package com.atlassian.rm.teams.core.team.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

/**
 * The table under the alias of the factory's table, for reading the columns of selected rows.
 */
public class QTeamForSelect extends QTeam
{
    QTeamForSelect(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(mediatorFactory, alias);
    }
}
