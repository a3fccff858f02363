/*
 * Loads teams together with their resources, availabilities, people, absences, abilities and
 * skills in one left-joined QueryDSL query, and finds the shareable teams a given person has a
 * resource in. queryDeep builds the joined select, narrows it with the filter-based where clause
 * from QueryDslTeamPersistence, and hands the sorted rows to FullDeepTeamTupleExtractor, which
 * assembles them into deep teams keyed by team id. getTeamDetails opens its own connection through
 * DatabaseProvider, groups the joined rows by team and turns each group into a TeamDetails through
 * ResourceTupleExtractor. The team and resource factories are read from the superclass, which
 * receives them in the constructor.
 */
package com.atlassian.rm.teams.core.team.sql;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.common.persistence.ExtractorUtils;
import com.atlassian.rm.common.persistence.QSelectable;
import com.atlassian.rm.common.persistence.transaction.TransactionHandler;
import com.atlassian.rm.teams.api.person.FullPersonDescription;
import com.atlassian.rm.teams.api.resource.FullResourceDescription;
import com.atlassian.rm.teams.api.resource.Resource;
import com.atlassian.rm.teams.api.team.DeepTeam;
import com.atlassian.rm.teams.api.team.Team;
import com.atlassian.rm.teams.api.team.data.DefaultTeamDescription;
import com.atlassian.rm.teams.core.ability.schema.QPersonAbility;
import com.atlassian.rm.teams.core.ability.schema.QPersonAbilityFactory;
import com.atlassian.rm.teams.core.ability.schema.QPersonAbilityForSelect;
import com.atlassian.rm.teams.core.person.absence.schema.QPersonAbsence;
import com.atlassian.rm.teams.core.person.absence.schema.QPersonAbsenceFactory;
import com.atlassian.rm.teams.core.person.absence.schema.QPersonAbsenceForSelect;
import com.atlassian.rm.teams.core.person.schema.QPerson;
import com.atlassian.rm.teams.core.person.schema.QPersonFactory;
import com.atlassian.rm.teams.core.person.schema.QPersonForSelect;
import com.atlassian.rm.teams.core.resource.availability.schema.QResourceAvailability;
import com.atlassian.rm.teams.core.resource.availability.schema.QResourceAvailabilityFactory;
import com.atlassian.rm.teams.core.resource.availability.schema.QResourceAvailabilityForSelect;
import com.atlassian.rm.teams.core.resource.schema.QResource;
import com.atlassian.rm.teams.core.resource.schema.QResourceFactory;
import com.atlassian.rm.teams.core.resource.schema.QResourceForSelect;
import com.atlassian.rm.teams.core.resource.sql.ResourceTupleExtractor;
import com.atlassian.rm.teams.core.skill.schema.QSkill;
import com.atlassian.rm.teams.core.skill.schema.QSkillFactory;
import com.atlassian.rm.teams.core.skill.schema.QSkillForSelect;
import com.atlassian.rm.teams.core.team.DeepTeamFilter;
import com.atlassian.rm.teams.core.team.FullTeamPersistence;
import com.atlassian.rm.teams.core.team.data.DefaultTeam;
import com.atlassian.rm.teams.core.team.data.TeamDetails;
import com.atlassian.rm.teams.core.team.schema.QTeam;
import com.atlassian.rm.teams.core.team.schema.QTeamFactory;
import com.atlassian.rm.teams.core.team.schema.QTeamForSelect;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;
import com.querydsl.sql.SQLQuery;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.teams.core.team.sql.QueryDslFullTeamPersistence")
public class QueryDslFullTeamPersistence
        extends QueryDslTeamPersistence<FullResourceDescription, FullPersonDescription<String>>
        implements FullTeamPersistence
{
    /**
     * Also handed to the superclass; kept here because getTeamDetails opens its own connection
     * with it.
     */
    private final DatabaseProvider databaseProvider;
    private final QPersonFactory personFactory;
    private final QResourceAvailabilityFactory availabilityFactory;
    private final QPersonAbsenceFactory absenceFactory;
    private final QPersonAbilityFactory abilityFactory;
    private final QSkillFactory skillFactory;
    private final FullDeepTeamTupleExtractor deepTeamTupleExtractor;
    private final ResourceTupleExtractor resourceTupleExtractor;

    @Autowired
    public QueryDslFullTeamPersistence(DatabaseProvider databaseProvider,
                                       TransactionHandler transactionHandler,
                                       QTeamFactory teamsFactory,
                                       QPersonFactory personFactory,
                                       QResourceFactory resourceFactory,
                                       QResourceAvailabilityFactory availabilityFactory,
                                       QPersonAbsenceFactory absenceFactory,
                                       QueryDslDeepTeamFilterTranslator filterTranslator,
                                       FullDeepTeamTupleExtractor deepTeamTupleExtractor,
                                       ResourceTupleExtractor resourceTupleExtractor,
                                       TeamDeletePersistence deletePersistence,
                                       QPersonAbilityFactory abilityFactory,
                                       QSkillFactory skillFactory)
    {
        // Only the team and resource factories go to the superclass, and the teamsFactory and
        // resourceFactory used below are those inherited fields; the person, absence,
        // availability, ability and skill factories are held only by this class.
        super(databaseProvider, transactionHandler, teamsFactory, resourceFactory, deletePersistence, filterTranslator);

        this.databaseProvider = databaseProvider;
        this.personFactory = personFactory;
        this.availabilityFactory = availabilityFactory;
        this.absenceFactory = absenceFactory;
        this.deepTeamTupleExtractor = deepTeamTupleExtractor;
        this.resourceTupleExtractor = resourceTupleExtractor;
        this.abilityFactory = abilityFactory;
        this.skillFactory = skillFactory;
    }

    /**
     * Selects every column of all seven tables in one query and returns the extractor's map from
     * team id to deep team; the where clause comes from the superclass, so the filter is applied
     * in SQL before any rows reach the extractor.
     */
    @Override
    ImmutableMap<Long, DeepTeam<String, FullResourceDescription, FullPersonDescription<String>>> queryDeep(
            final ConnectionAdapter connectionAdapter, final DeepTeamFilter filter)
            throws QueryDslDeepTeamFilterTranslator.GuaranteedEmptyResultFilterException, DataValidationException
    {
        // The for-select objects supply the column expressions of the select list and are later
        // passed to the extractor so it reads tuple values with the same expressions; the plain
        // tables below are used for the from clause, the join conditions and the ordering.
        final QTeamForSelect teamForSelect = teamsFactory.tableForSelect();
        final QResourceForSelect resourceForSelect = resourceFactory.tableForSelect();
        final QPersonForSelect personForSelect = personFactory.tableForSelect();
        final QPersonAbsenceForSelect absenceForSelect = absenceFactory.tableForSelect();
        final QResourceAvailabilityForSelect availabilityForSelect = availabilityFactory.tableForSelect();
        final QPersonAbilityForSelect abilityForSelect = abilityFactory.tableForSelect();
        final QSkillForSelect skillForSelect = skillFactory.tableForSelect();

        final QTeam team = teamsFactory.table();
        final QResource resource = resourceFactory.table();
        final QPerson person = personFactory.table();
        final QPersonAbsence absence = absenceFactory.table();
        final QResourceAvailability availability = availabilityFactory.table();
        final QPersonAbility ability = abilityFactory.table();
        final QSkill skill = skillFactory.table();

        // Every join is a left join, so a team with no resources, or a resource with no
        // availability or person, still yields a row with nulls in the missing columns. The joins
        // multiply rows: a resource with 2 availabilities whose person has 2 absences and 3
        // abilities produces 2 × 2 × 3 = 12 rows. Ordering by team id first keeps all rows of one
        // team next to each other, and the later keys keep the rows inside a team in a stable
        // order.
        final SQLQuery<Tuple> sqlSelect = connectionAdapter.query().select(
                ExtractorUtils.getAllColumns(teamForSelect, personForSelect, resourceForSelect, absenceForSelect, availabilityForSelect, abilityForSelect, skillForSelect))
                .from(team)
                .leftJoin(resource).on(team.id().eq(resource.teamId()))
                .leftJoin(availability).on(resource.id().eq(availability.resourceId()))
                .leftJoin(person).on(person.id().eq(resource.personId()))
                .leftJoin(absence).on(person.id().eq(absence.personId()))
                .leftJoin(ability).on(person.id().eq(ability.personId()))
                .leftJoin(skill).on(skill.id().eq(ability.skillId()))
                .orderBy(team.id().asc(), resource.id().asc(), availability.id().asc(), person.id().asc(), absence.id().asc(), ability.id().asc());
        // The clause is built from the filter against the team table; when it holds no value the
        // query runs unfiltered and every team is returned.
        final BooleanBuilder whereClause = super.getQueryDeepWhereClause(connectionAdapter, filter, team);

        if (whereClause.hasValue())
        {
            sqlSelect.where(whereClause.getValue());
        }

        // All joined rows are loaded into memory before extraction, so the row multiplication
        // above directly sets the result size.
        final List<Tuple> results = sqlSelect.fetch();

        // Only the team, person and resource column sets are passed here, although all seven
        // tables were selected.
        return deepTeamTupleExtractor.extract(results, teamForSelect, personForSelect, resourceForSelect);
    }

    /**
     * Returns one entry per shareable team in which the person has a resource, pairing the team
     * with that resource; a person with no such resource gets an empty list. The work runs inside
     * DatabaseProvider.run, so any failure there surfaces through the declared Exception.
     */
    @Override
    public List<TeamDetails> getTeamDetails(long personId) throws Exception
    {
        return databaseProvider.run(connectionAdapter ->
                {
                    final List<TeamDetails> teamDetails = new ArrayList<>();
                    final QTeamForSelect teamForSelect = teamsFactory.tableForSelect();
                    final QResourceForSelect resourceForSelect = resourceFactory.tableForSelect();
                    final QResourceAvailabilityForSelect availabilityForSelect = availabilityFactory.tableForSelect();

                    final QTeam team = teamsFactory.table();
                    final QResource resource = resourceFactory.table();
                    final QResourceAvailability availability = availabilityFactory.table();

                    // Availability is left-joined so a resource with no availability rows is still
                    // returned, while the team join is inner. This query has no ORDER BY, so team
                    // order in the result follows the row order the database returns.
                    final List<Tuple> tuples = connectionAdapter.query().select(
                            getAllColumns(resourceForSelect, availabilityForSelect, teamForSelect))
                            .from(resource)
                            .leftJoin(availability).on(resource.id().eq(availability.resourceId()))
                            .innerJoin(team).on(team.id().eq(resource.teamId())
                                    .and(team.shareable().eq(true)))
                            .where(resource.personId().eq(personId))
                            .fetch();

                    // Rows are grouped by team id with insertion order kept. Rows whose team is
                    // not shareable are already dropped by the inner join.
                    final LinkedHashMap<Long, List<Tuple>> tuplesByTeam = ExtractorUtils.groupBy(tuples, teamForSelect);

                    // The map keeps the order in which teams first appear in the rows, and that
                    // order carries over to the returned list.
                    for (final Map.Entry<Long, List<Tuple>> entry : tuplesByTeam.entrySet())
                    {
                        final List<Tuple> teamResources = entry.getValue();
                        // Every row in a group shares the same team id and the team columns come
                        // from that one joined team row, so the first row is enough to read the
                        // team. This assumes each group holds at least one row.
                        final Tuple teamTuple = teamResources.iterator().next();
                        // The whole group is passed, one row per availability, along with the
                        // resource and availability column sets, so the extractor sees every
                        // availability of the resource.
                        final Optional<Resource<FullResourceDescription>> resourceEntity =
                                resourceTupleExtractor.singleFullResourceFromTuples(teamResources, resourceForSelect, availabilityForSelect);

                        // A team whose rows yield no resource is left out of the result rather
                        // than reported without one.
                        if (!resourceEntity.isPresent())
                        {
                            continue;
                        }

                        // Only rows with shareable = true pass the join, so the shareable flag
                        // read here is true. The avatar URL column may be null, so it is wrapped
                        // with Optional.ofNullable, while title is read as is.
                        final Team teamEntity = new DefaultTeam(
                                entry.getKey(),
                                new DefaultTeamDescription(
                                        teamTuple.get(teamForSelect.title()),
                                        Optional.ofNullable(teamTuple.get(teamForSelect.avatarUrl())),
                                        teamTuple.get(teamForSelect.shareable()))
                        );
                        teamDetails.add(new TeamDetails(teamEntity, resourceEntity.get()));
                    }
                    return teamDetails;
                });
    }

    /**
     * Flattens the column expressions of each given table into one array for a select list, in
     * argument order, so tuple positions follow the order the tables are passed in. Guava's
     * ImmutableList rejects null elements, so a null column expression causes a
     * NullPointerException here.
     */
    private Expression<?>[] getAllColumns(QSelectable... tables)
    {
        final ImmutableList.Builder<Expression<?>> builder = ImmutableList.builder();

        for (final QSelectable table : tables)
        {
            builder.add(table.getAllColumns());
        }

        final ImmutableList<Expression<?>> list = builder.build();

        // The array is sized from the built list, so it holds exactly the collected expressions
        // with no trailing nulls.
        return list.toArray(new Expression[list.size()]);
    }
}
