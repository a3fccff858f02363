/*
 * Stores plan scenarios in the QScenario table and deletes a scenario through a DeletePersistence
 * tree built once in the constructor. The tree has the scenario table at its root, one child per
 * change table, and resource availability nested under resources. Insert, read and update take the
 * caller's ConnectionAdapter, so they run on whatever connection the caller opened, as
 * ScenarioService and DefaultFullScenarioService do.
 */
package com.atlassian.rm.jpo.core.scenario;

import com.atlassian.rm.common.core.NullableField;
import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.common.persistence.DeletePersistence;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioStageSchema;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioThemeSchema;
import com.atlassian.rm.jpo.core.scenario.ability.schema.QScenarioAbility;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.QScenarioChangeSequence;
import com.atlassian.rm.jpo.core.scenario.common.schema.QScenarioColoredItem;
import com.atlassian.rm.jpo.core.scenario.data.DefaultScenarioDescription;
import com.atlassian.rm.jpo.core.scenario.issue.schema.QScenarioIssueFactory;
import com.atlassian.rm.jpo.core.scenario.person.schema.QScenarioPersonFactory;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.schema.QScenarioPlannedCapacityFactory;
import com.atlassian.rm.jpo.core.scenario.resource.schema.QScenarioResourceFactory;
import com.atlassian.rm.jpo.core.scenario.schema.QScenario;
import com.atlassian.rm.jpo.core.scenario.schema.QScenarioFactory;
import com.atlassian.rm.jpo.core.scenario.skill.schema.QScenarioSkill;
import com.atlassian.rm.jpo.core.scenario.team.schema.QScenarioTeamFactory;
import com.atlassian.rm.jpo.core.scenario.version.schema.QScenarioVersion;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.schema.QScenarioXProjectVersion;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.dml.SQLUpdateClause;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The scenarios of plans. A scenario goes with all the changes it holds.
 */
@Component("com.atlassian.rm.jpo.core.scenario.ScenarioPersistence")
public class ScenarioPersistence
{
    private final QScenario table;
    /**
     * Built once and reused for every delete call, so the set of tables it covers is fixed when
     * the component is created.
     */
    private final DeletePersistence deletePersistence;

    @Autowired
    public ScenarioPersistence(final DatabaseProvider databaseProvider, final ActiveObjectsMediatorFactory mediatorFactory,
                               final QScenarioFactory scenarios, final QScenarioIssueFactory issues, final QScenarioTeamFactory teams,
                               final QScenarioResourceFactory resources, final QScenarioPersonFactory persons,
                               final QScenarioPlannedCapacityFactory plannedCapacities) throws NoSuchMethodException
    {
        this.table = scenarios.table();
        // Wrapped in an ArrayList because List.of is immutable and the issue value tables are
        // appended below. Resources carry their availability table as a nested child, so
        // availability is reached only through resources. Every other change table is a leaf with
        // an empty child list.
        final List<DeletePersistence> changes = new ArrayList<>(List.of(
                new DeletePersistence(databaseProvider, issues.table(), List.of()),
                new DeletePersistence(databaseProvider, teams.table(), List.of()),
                new DeletePersistence(databaseProvider, resources.table(),
                        List.of(new DeletePersistence(databaseProvider, resources.availabilityTable(), List.of()))),
                new DeletePersistence(databaseProvider, persons.table(), List.of()),
                new DeletePersistence(databaseProvider, plannedCapacities.table(), List.of()),
                new DeletePersistence(databaseProvider, new QScenarioSkill(mediatorFactory), List.of()),
                new DeletePersistence(databaseProvider, new QScenarioColoredItem<>(ScenarioStageSchema.class, mediatorFactory, "SCENARIO_STAGE"), List.of()),
                new DeletePersistence(databaseProvider, new QScenarioColoredItem<>(ScenarioThemeSchema.class, mediatorFactory, "SCENARIO_THEME"), List.of()),
                new DeletePersistence(databaseProvider, new QScenarioAbility(mediatorFactory), List.of()),
                new DeletePersistence(databaseProvider, new QScenarioVersion(mediatorFactory), List.of()),
                new DeletePersistence(databaseProvider, new QScenarioXProjectVersion(mediatorFactory), List.of()),
                new DeletePersistence(databaseProvider, new QScenarioChangeSequence(mediatorFactory, "SCENARIO_CHANGE_SEQUENCE"), List.of())));
        // The factory supplies the issue value tables, so their number is not fixed here. Each one
        // becomes another leaf beside the fixed change tables.
        issues.valueTables().forEach(values -> changes.add(new DeletePersistence(databaseProvider, values, List.of())));
        // The scenario table is the root, and every change table sits beneath it.
        this.deletePersistence = new DeletePersistence(databaseProvider, table, changes);
    }

    public long insert(final ConnectionAdapter connection, final CreateScenarioRequest request)
    {
        // An empty title, description or colour is stored as null. executeWithKey(Long.class)
        // returns the generated scenario id, which is unboxed into the long result.
        return connection.query().insert(table).set(table.planId(), request.getPlanId()).set(table.title(), request.getTitle().orElse(null))
                .set(table.description(), request.getDescription().orElse(null)).set(table.color(), request.getColor().orElse(null))
                .executeWithKey(Long.class);
    }

    public List<DefaultScenarioDescription> getScenarios(final ConnectionAdapter connection, final long planId)
    {
        // Returns only scenarios of the given plan, in ascending id order. The plan id in each
        // description is the argument, not a column read back. A null title, description or colour
        // becomes an empty Optional.
        return connection.query().select(table.all()).from(table).where(table.planId().eq(planId)).orderBy(table.id().asc()).fetch().stream()
                .map(row -> new DefaultScenarioDescription(row.get(table.id()), Optional.ofNullable(row.get(table.title())),
                        Optional.ofNullable(row.get(table.description())), Optional.ofNullable(row.get(table.color())), planId))
                .toList();
    }

    public Set<Long> getAllScenarioIdsForPlan(final ConnectionAdapter connection, final long planId)
    {
        // LinkedHashSet keeps the ascending order, and ScenarioService takes the first element as
        // the plan's default scenario. A plan with no rows gives an empty set.
        return new LinkedHashSet<>(connection.query().select(table.id()).from(table).where(table.planId().eq(planId)).orderBy(table.id().asc()).fetch());
    }

    public boolean delete(final long scenarioId, final ConnectionAdapter connection) throws Exception
    {
        // The caller's connection is handed to the delete tree, so the whole cascade runs on it,
        // and the tree's boolean is returned unchanged.
        return deletePersistence.delete(scenarioId, connection);
    }

    public void update(final ConnectionAdapter connection, final UpdateScenarioRequest request)
    {
        // Filtered to one scenario id, and it starts with no SET clauses. Each present field adds
        // one column below.
        final SQLUpdateClause update = connection.query().update(table).where(table.id().eq(request.getScenarioId()));
        set(update, table.title(), request.getTitle());
        set(update, table.description(), request.getDescription());
        set(update, table.color(), request.getColor());
        // When every field is absent there is nothing to set, so no statement is sent. For
        // example, a request with only a title changes that one column, and an id that matches no
        // row changes nothing.
        if (!update.isEmpty())
        {
            update.execute();
        }
    }

    private static void set(final SQLUpdateClause update, final StringPath column, final Optional<NullableField<String>> field)
    {
        // Three cases. An absent Optional leaves the column untouched. A present field holding a
        // value writes that value. A present field whose value is empty writes null, which clears
        // the column.
        field.ifPresent(value -> update.set(column, value.getValue().orElse(null)));
    }
}
