/*
 * Stores and reads issue sources in a SQL table through QueryDSL; each row holds a type, a query
 * value, an owning plan id and an optional conversion factor. Each public method that takes no
 * ConnectionAdapter gets one from databaseProvider.run, and most of them hand it to the overload
 * that does take one, so callers can choose their own connection. Reads turn each selected tuple
 * into a DefaultIssueSource in the same way. Deletes either match on plan and id, clear team
 * references before deleting, or pass id-only deletes to IssueSourceDeletePersistence.
 */
package com.atlassian.rm.jpo.core.issuesource.sql;

import com.atlassian.rm.common.basics.persistence.PersistenceException;
import com.atlassian.rm.common.core.NullableField;
import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;
import com.atlassian.rm.jpo.core.issuesource.CreateIssueSourceRequest;
import com.atlassian.rm.jpo.core.issuesource.IssueSourcePersistence;
import com.atlassian.rm.jpo.core.issuesource.UpdateIssueSourceRequest;
import com.atlassian.rm.jpo.core.issuesource.data.DefaultIssueSource;
import com.atlassian.rm.jpo.core.issuesource.schema.QIssueSource;
import com.atlassian.rm.jpo.core.issuesource.schema.QIssueSourceFactory;
import com.atlassian.rm.jpo.core.plan.schema.QPlan;
import com.atlassian.rm.jpo.core.plan.schema.QPlanFactory;
import com.atlassian.rm.jpo.core.planteam.schema.QPlanTeam;
import com.atlassian.rm.jpo.core.planteam.schema.QPlanTeamFactory;
import com.atlassian.rm.jpo.core.scenario.team.schema.QScenarioTeam;
import com.atlassian.rm.jpo.core.scenario.team.schema.QScenarioTeamFactory;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.querydsl.core.QueryException;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.sql.SQLQuery;
import com.querydsl.sql.dml.SQLDeleteClause;
import com.querydsl.sql.dml.SQLInsertClause;
import com.querydsl.sql.dml.SQLUpdateClause;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.issuesource.sql.QueryDslIssueSourcePersistence")
public final class QueryDslIssueSourcePersistence implements IssueSourcePersistence
{
    /**
     * Every issue source query uses this same table alias; ALIAS_PLAN is used only by the program
     * query, where the plan table is joined in.
     */
    private static final String ALIAS_SOURCE = "source";
    private static final String ALIAS_PLAN = "PLAN";

    private final DatabaseProvider databaseProvider;
    private final QIssueSourceFactory issueSources;
    private final QPlanFactory plans;
    private final QPlanTeamFactory planTeamFactory;
    private final QScenarioTeamFactory scenarioTeamFactory;
    /**
     * Handles the id-only delete overloads, which do not filter by plan.
     */
    private final IssueSourceDeletePersistence deletePersistence;

    @Autowired
    public QueryDslIssueSourcePersistence(
            DatabaseProvider databaseProvider,
            QIssueSourceFactory issueSources,
            QPlanFactory plans,
            final QPlanTeamFactory planTeamFactory,
            final QScenarioTeamFactory scenarioTeamFactory,
            final IssueSourceDeletePersistence delete)
    {
        this.databaseProvider = databaseProvider;
        this.issueSources = issueSources;
        this.plans = plans;
        this.planTeamFactory = planTeamFactory;
        this.scenarioTeamFactory = scenarioTeamFactory;
        deletePersistence = delete;
    }

    @Override
    public long create(final CreateIssueSourceRequest request) throws Exception
    {
        // Gets a connection from the provider and hands it to the overload below, so both paths
        // build the same insert.
        return databaseProvider.run(connection -> create(connection, request));
    }

    @Override
    public long create(final ConnectionAdapter connection, final CreateIssueSourceRequest request) throws Exception
    {
            try
            {
                QIssueSource source = issueSources.table(ALIAS_SOURCE);
                // The type is stored as the enum constant's name, so a type FOO is written as
                // "FOO". This insert does not set the conversion factor column.
                final SQLInsertClause insert = connection
                        .query()
                        .insert(source)
                        .set(source.type(), request.getType().name())
                        .set(source.query(), request.getValue())
                        .set(source.plan(), request.getPlanId());

                // Returns the key the database generates for the new row, read as a long.
                return databaseProvider.executeWithKey(connection, insert, long.class);
            }
            catch (QueryException exception)
            {
                // Only QueryException is rewrapped here; any other exception passes through
                // unchanged.
                throw new PersistenceException(exception.getMessage(), exception);
            }
    }

    @Override
    public Map<Long , Long> addIssueSourcesTransactional(final Map<Long , IssueSourceDescription> referenceToIssueSourceDescription, final long planId, final ConnectionAdapter connection) throws Exception
    {
        // Maps each caller-chosen reference key to the id the database generates for it. It is
        // sized up front because there is exactly one result per input entry.
        Map<Long , Long> referenceToDbId = new HashMap<>(referenceToIssueSourceDescription.size());

        // A single table path serves every insert in the loop; each entry still becomes its own
        // INSERT statement.
        QIssueSource source = issueSources.table(ALIAS_SOURCE);
        for (Map.Entry<Long , IssueSourceDescription> entry : referenceToIssueSourceDescription.entrySet()) {
            SQLInsertClause insert = connection.query()
                    .insert(source)
                    .set(source.type(), entry.getValue().getType().name())
                    .set(source.query(), entry.getValue().getValue())
                    .set(source.plan(), planId);

            try {
                // For example, input {7 -> description} with a generated key of 42 gives {7 ->
                // 42}. If a later entry fails, the earlier inserts have already run on this
                // connection, and undoing them is up to whoever manages the connection.
                referenceToDbId.put(entry.getKey(), databaseProvider.executeWithKey(connection, insert, long.class));
            } catch (QueryException e) {
                // Unlike create, this wraps the exception without copying its message.
                throw new PersistenceException(e);
            }
        }

        return referenceToDbId;
    }

    @Override
    public List<IssueSource> getForIds(final long planId, final List<Long> issueSouceIds) throws Exception
    {
        // An empty id list returns a new mutable list at once, without running a query.
        if (issueSouceIds.isEmpty())
        {
            return new ArrayList<>();
        }

        return databaseProvider.run(connection -> {
            QIssueSource issueSource = issueSources.table(ALIAS_SOURCE);
            // The plan condition drops any requested id that is missing or belongs to another
            // plan, so the result can be shorter than the input. With no orderBy, rows come back
            // in database order rather than input order.
            List<Tuple> tuples = connection.query()
                    .select(issueSource.getColumnsWithoutFk())
                    .from(issueSource)
                    .where(issueSource.plan().eq(planId)
                            .and(issueSource.id().in(issueSouceIds)))
                    .fetch();

            List<IssueSource> sources = new ArrayList<>();
            for (Tuple tuple : tuples)
            {
                // Only the conversion factor is treated as nullable and wrapped in Optional; the
                // other columns are passed on as read.
                sources.add(DefaultIssueSource.create(
                        tuple.get(issueSource.id()),
                        tuple.get(issueSource.query()),
                        tuple.get(issueSource.plan()),
                        tuple.get(issueSource.type()),
                        Optional.ofNullable(tuple.get(issueSource.conversionFactor()))
                ));
            }
            return sources;
        });
    }

    @Override
    public List<IssueSource> getIssueSourcesByPlanId(final long planId) throws Exception
    {
        // A plan with no issue sources yields an empty list.
        return databaseProvider.run(connection -> {
            QIssueSource issueSource = issueSources.table(ALIAS_SOURCE);
            List<Tuple> tuples = connection.query()
                    .select(issueSource.getColumnsWithoutFk())
                    .from(issueSource)
                    .where(issueSource.plan().eq(planId))
                    .fetch();

            List<IssueSource> sources = new ArrayList<>();
            for (Tuple tuple : tuples)
            {
                sources.add(DefaultIssueSource.create(
                        tuple.get(issueSource.id()),
                        tuple.get(issueSource.query()),
                        tuple.get(issueSource.plan()),
                        tuple.get(issueSource.type()),
                        Optional.ofNullable(tuple.get(issueSource.conversionFactor()))
                ));
            }
            return sources;
        });
    }

    @Override
    public List<IssueSource> getIssueSourcesByProgramId(final long programId, final IssueQueryFilter filter) throws Exception
    {
        return databaseProvider.run(connection -> {
            final QIssueSource issueSource = issueSources.table(ALIAS_SOURCE);
            final QPlan plan = QueryDslIssueSourcePersistence.this.plans.table(ALIAS_PLAN);

            // Without plan ids in the filter, this matches every plan in the program. With plan
            // ids, it keeps only those plans that also belong to programId: for program 3 and plan
            // ids {5, 6}, it returns sources of plan 5 or 6 only if that plan's programId is 3.
            BooleanExpression planShouldBeIncluded = plan.programId().eq(programId);
            if (filter.getPlanIds().isPresent()) {
                planShouldBeIncluded = planShouldBeIncluded.and(plan.id().in(filter.getPlanIds().get()));
            }

            // The inner join drops any issue source with no matching plan row. Only issue source
            // columns are selected, so the plan columns serve just the filter.
            List<Tuple> tuples = connection
                    .query()
                    .select(issueSource.getColumnsWithoutFk())
                    .from(issueSource)
                    .innerJoin(plan).on(issueSource.plan().eq(plan.id()))
                    .where(planShouldBeIncluded)
                    .fetch();

            List<IssueSource> sources = new ArrayList<>();
            for (Tuple tuple : tuples)
            {
                sources.add(DefaultIssueSource.create(
                        tuple.get(issueSource.id()),
                        tuple.get(issueSource.query()),
                        tuple.get(issueSource.plan()),
                        tuple.get(issueSource.type()),
                        Optional.ofNullable(tuple.get(issueSource.conversionFactor()))
                ));
            }
            return sources;
        });
    }

    @Override
    public boolean delete(final long planId, final long id) throws Exception
    {
        // Runs the plan-scoped delete below on a connection taken from the provider.
        return databaseProvider.run(connection -> delete(planId, id, connection));
    }

    @Override
    public boolean delete(final long planId, final long id, ConnectionAdapter connection) throws PersistenceException
    {
        try
        {
            QIssueSource issueSource = issueSources.table(ALIAS_SOURCE);
            // Both the plan and the id must match, so an id that belongs to a different plan
            // deletes nothing and the method returns false.
            SQLDeleteClause deleteClause = connection
                    .query()
                    .delete(issueSource)
                    .where(issueSource.plan().eq(planId).and(issueSource.id().eq(id)));
            return deleteClause.execute() > 0;
        }
        catch (Exception exception)
        {
            // Any failure, including one from execute, is reported as a PersistenceException.
            throw new PersistenceException("Failed to delete", exception);
        }
    }

    @Override
    public boolean deleteCascade(final ConnectionAdapter connection, final long planId, final Collection<Long> issueSourceIds) throws PersistenceException
    {
        // Clears team references to the given sources first and deletes the sources last, so no
        // team row is left pointing at a deleted source.
        try
        {
            final QPlanTeam planTeam = planTeamFactory.table();
            final QScenarioTeam scenarioTeam = scenarioTeamFactory.table();

            // Clears the issue source on every plan team row that refers to any of the ids. This
            // update is not limited to planId; only the final delete is.
            connection.query()
                    .update(planTeam)
                    .setNull(planTeam.issueSource())
                    .where(planTeam.issueSource().in(issueSourceIds))
                    .execute();

            // Scenario team rows are cleared the same way, and their issueSourceChanged flag is
            // also reset to false.
            connection.query()
                    .update(scenarioTeam)
                    .setNull(scenarioTeam.issueSource())
                    .set(scenarioTeam.issueSourceChanged(), false)
                    .where(scenarioTeam.issueSource().in(issueSourceIds))
                    .execute();

            final QIssueSource issueSource = issueSources.table(ALIAS_SOURCE);
            // Deletes only the ids that belong to planId and returns true if at least one row was
            // removed.
            SQLDeleteClause deleteClause = connection
                    .query()
                    .delete(issueSource)
                    .where(issueSource.plan().eq(planId)
                            .and(issueSource.id().in(issueSourceIds)));
            return deleteClause.execute() > 0;
        }
        catch (Exception exception)
        {
            throw new PersistenceException("Failed to delete", exception);
        }
    }

    @Override
    public Optional<IssueSource> get(final long id) throws Exception
    {
        return databaseProvider.run(connection -> {
            QIssueSource issueSource = issueSources.table(ALIAS_SOURCE);
            // Looks the row up by id alone, with no plan restriction, unlike getForIds.
            SQLQuery<Tuple> select = connection
                    .query()
                    .select(issueSource.getColumnsWithoutFk())
                    .from(issueSource)
                    .where(issueSource.id()
                            .eq(id));

            // fetchOne gives null when no row matches, which is returned as an empty Optional.
            Tuple tuple = select.fetchOne();
            if (tuple == null)
            {
                return Optional.empty();
            }
            IssueSource selectedIssueSource = DefaultIssueSource.create(
                    tuple.get(issueSource.id()),
                    tuple.get(issueSource.query()),
                    tuple.get(issueSource.plan()),
                    tuple.get(issueSource.type()),
                    Optional.ofNullable(tuple.get(issueSource.conversionFactor())));
            return Optional.of(selectedIssueSource);
        });
    }

    @Override
    public boolean delete(long id) throws Exception
    {
        // Uses the delegate and its own connection handling.
        return deletePersistence.delete(id);
    }

    @Override
    public boolean delete(long id, ConnectionAdapter connectionAdapter) throws Exception
    {
        // Same as above, but on the caller's connection.
        return deletePersistence.delete(id, connectionAdapter);
    }

    @Override
    public void updateIssueSource(final UpdateIssueSourceRequest request, final ConnectionAdapter connection) throws PersistenceException
    {
        try
        {
            final QIssueSource source = issueSources.table(ALIAS_SOURCE);
            // The WHERE clause is set first; SET columns are added only for the fields the request
            // carries.
            SQLUpdateClause update = connection
                    .query()
                    .update(source)
                    .where(source.id().eq(request.getId()));

            // A three-state field: an absent outer Optional leaves the column unchanged, a present
            // field with an empty value writes NULL, and a present field with, for example, value
            // 2.5 writes 2.5.
            if (request.getConversionFactor().isPresent()) {
                update.set(source.conversionFactor(), request.getConversionFactor().get().getValue().orElse(null));
            }

            // When no SET column was added, no statement is run, so a request with no changes does
            // not touch the database.
            if (!update.isEmpty())
            {
                update.execute();
            }
        }
        catch (Exception e)
        {
            // Every failure, whether from building or executing the update, is rewrapped as a
            // PersistenceException.
            throw new PersistenceException(e);
        }
    }
}
