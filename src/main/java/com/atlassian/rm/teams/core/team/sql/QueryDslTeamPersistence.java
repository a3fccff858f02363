/*
 * Base for the team storage classes, generic in the member's resource and person description
 * types. Subclasses provide queryDeep, and everything else is shared. Shallow reads, inserts and
 * updates each run one statement through DatabaseProvider. Deep reads go through
 * TransactionHandler, and deletes go to TeamDeletePersistence.
 */
package com.atlassian.rm.teams.core.team.sql;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.common.persistence.PersistenceFunction;
import com.atlassian.rm.common.persistence.transaction.TransactionHandler;
import com.atlassian.rm.teams.api.common.TeamManagementEntityNotAvailableException;
import com.atlassian.rm.teams.api.person.GeneralPersonDescription;
import com.atlassian.rm.teams.api.resource.GeneralResourceDescription;
import com.atlassian.rm.teams.api.team.DeepTeam;
import com.atlassian.rm.teams.api.team.Team;
import com.atlassian.rm.teams.api.team.TeamDescription;
import com.atlassian.rm.teams.api.team.data.DefaultTeamDescription;
import com.atlassian.rm.teams.core.resource.schema.QResourceFactory;
import com.atlassian.rm.teams.core.team.DeepTeamFilter;
import com.atlassian.rm.teams.core.team.data.DefaultTeam;
import com.atlassian.rm.teams.core.team.schema.QTeam;
import com.atlassian.rm.teams.core.team.schema.QTeamFactory;
import com.google.common.collect.ImmutableMap;
import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.Tuple;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

abstract class QueryDslTeamPersistence<R extends GeneralResourceDescription, P extends GeneralPersonDescription<String>>
{
    /**
     * Protected so subclasses can build their deep queries on the same table paths.
     */
    protected final QTeamFactory teamsFactory;
    protected final QResourceFactory resourceFactory;
    private final DatabaseProvider databaseProvider;
    private final TransactionHandler transactionHandler;
    private final TeamDeletePersistence deletePersistence;
    private final QueryDslDeepTeamFilterTranslator filterTranslator;

    QueryDslTeamPersistence(final DatabaseProvider databaseProvider, final TransactionHandler transactionHandler,
                            final QTeamFactory teamsFactory, final QResourceFactory resourceFactory,
                            final TeamDeletePersistence deletePersistence, final QueryDslDeepTeamFilterTranslator filterTranslator)
    {
        this.databaseProvider = databaseProvider;
        this.transactionHandler = transactionHandler;
        this.teamsFactory = teamsFactory;
        this.resourceFactory = resourceFactory;
        this.deletePersistence = deletePersistence;
        this.filterTranslator = filterTranslator;
    }

    /**
     * Subclasses may throw GuaranteedEmptyResultFilterException, typically via
     * getQueryDeepWhereClause; getDeepTeams maps it to an empty map.
     */
    abstract ImmutableMap<Long, DeepTeam<String, R, P>> queryDeep(ConnectionAdapter connectionAdapter, DeepTeamFilter filter)
            throws QueryDslDeepTeamFilterTranslator.GuaranteedEmptyResultFilterException, DataValidationException;

    /**
     * The base version returns only the translated filter and ignores the connection; the
     * exception passes through to queryDeep's caller.
     */
    BooleanBuilder getQueryDeepWhereClause(final ConnectionAdapter connectionAdapter, final DeepTeamFilter filter, final QTeam team)
            throws QueryDslDeepTeamFilterTranslator.GuaranteedEmptyResultFilterException
    {
        return filterTranslator.translate(filter, team);
    }

    public Map<Long, DeepTeam<String, R, P>> getDeepTeams(final DeepTeamFilter filter) throws Exception
    {
        // The only read that goes through the transaction handler instead of DatabaseProvider. The
        // cast gives the lambda its PersistenceFunction target type.
        return transactionHandler.reuseExistingDatabaseTransaction((PersistenceFunction<Map<Long, DeepTeam<String, R, P>>>) connection -> {
            try
            {
                return queryDeep(connection, filter);
            }
            catch (final QueryDslDeepTeamFilterTranslator.GuaranteedEmptyResultFilterException e)
            {
                // Example: byIds of an empty set makes the translator throw, so the caller gets an
                // empty immutable map and no SQL runs.
                return ImmutableMap.of();
            }
        });
    }

    public Map<Long, Team> getTeams(final Set<Long> ids) throws Exception
    {
        final QTeam team = teamsFactory.table();
        final Map<Long, Team> teams = new LinkedHashMap<>();
        // Returning early skips an IN query over an empty set. The result is an empty, mutable
        // LinkedHashMap.
        if (ids.isEmpty())
        {
            return teams;
        }
        // Ids that have no row are simply absent from the returned map; no error is raised for
        // them.
        return databaseProvider.run(connection -> {
            for (final Tuple tuple : connection.query().select(team.id(), team.title(), team.avatarUrl(), team.shareable())
                    .from(team).where(team.id().in(ids)).fetch())
            {
                // The LinkedHashMap keeps row order. A null avatar becomes Optional.empty(), and a
                // null shareable column becomes false.
                teams.put(tuple.get(team.id()), new DefaultTeam(tuple.get(team.id()), new DefaultTeamDescription(tuple.get(team.title()),
                        Optional.ofNullable(tuple.get(team.avatarUrl())), Boolean.TRUE.equals(tuple.get(team.shareable())))));
            }
            return teams;
        });
    }

    public long insert(final TeamDescription description) throws Exception
    {
        final QTeam team = teamsFactory.table();
        // executeWithKey returns the generated id as a long. An absent avatar URL is written as
        // SQL NULL.
        return databaseProvider.run(connection -> databaseProvider.executeWithKey(connection, connection.query().insert(team)
                .set(team.title(), description.getTitle())
                .set(team.avatarUrl(), description.getAvatarUrl().orElse(null))
                .set(team.shareable(), description.isShareable()), Long.TYPE));
    }

    public void update(final long id, final TeamDescription description) throws Exception
    {
        final QTeam team = teamsFactory.table();
        final long updated = databaseProvider.run(connection -> connection.query().update(team)
                .set(team.title(), description.getTitle())
                .set(team.avatarUrl(), description.getAvatarUrl().orElse(null))
                .set(team.shareable(), description.isShareable())
                .where(team.id().eq(id)).execute());
        // Zero affected rows means no team has this id. Since nothing changed, the exception
        // reports the miss without a partial write.
        if (updated == 0)
        {
            throw new TeamManagementEntityNotAvailableException("Team " + id + " not found.");
        }
    }

    public boolean delete(final long id) throws Exception
    {
        // Goes through TeamDeletePersistence, which is configured with the resource deleter as
        // well as the team table.
        return deletePersistence.delete(id);
    }
}
