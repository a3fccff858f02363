/*
 * Turns a DeepTeamFilter into a QueryDSL where clause on the given team path. All teams gives an
 * empty clause and an id set gives an IN condition. An empty id set cannot match anything, so it
 * throws instead of building a clause.
 */
package com.atlassian.rm.teams.core.team.sql;

import com.atlassian.rm.teams.core.team.DeepTeamFilter;
import com.atlassian.rm.teams.core.team.schema.QTeam;
import com.querydsl.core.BooleanBuilder;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.teams.core.team.sql.QueryDslDeepTeamFilterTranslator")
public class QueryDslDeepTeamFilterTranslator
{
    /**
     * Checked, so each caller must decide what "no possible rows" means.
     * QueryDslTeamPersistence.getDeepTeams answers it with an empty map and runs no query.
     */
    public static class GuaranteedEmptyResultFilterException extends Exception
    {
    }

    public BooleanBuilder translate(final DeepTeamFilter filter, final QTeam team) throws GuaranteedEmptyResultFilterException
    {
        final BooleanBuilder where = new BooleanBuilder();
        if (filter.getTeamIds().isPresent())
        {
            final Set<Long> teamIds = filter.getTeamIds().get();
            // Throwing here avoids building an IN over an empty collection.
            if (teamIds.isEmpty())
            {
                throw new GuaranteedEmptyResultFilterException();
            }
            where.and(team.id().in(teamIds));
        }
        // Without ids, this is an empty BooleanBuilder, which places no restriction on the query.
        return where;
    }
}
