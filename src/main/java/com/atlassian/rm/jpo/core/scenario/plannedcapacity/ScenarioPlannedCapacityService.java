/*
 * Plugs planned capacity into the generic scenario entity machinery. The inherited service runs
 * each operation with the DatabaseProvider and a GenericScenarioEntityPersistence built for the
 * planned capacity table. That persistence gets two lambdas: one writes a description into an
 * insert or update clause, and one reads a row back into a DefaultScenarioPlannedCapacity. A
 * single-item update request is widened into a batch update of one key.
 */
package com.atlassian.rm.jpo.core.scenario.plannedcapacity;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityService;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultBatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioModifyPersistenceFactory;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.data.DefaultScenarioPlannedCapacity;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.data.DefaultScenarioPlannedCapacityDescriptionBuilder;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.data.ScenarioPlannedCapacity;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.data.ScenarioPlannedCapacityDescription;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.data.ScenarioPlannedCapacityUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.schema.QScenarioPlannedCapacityFactory;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence.get;
import static com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence.set;

@Component("com.atlassian.rm.jpo.core.scenario.plannedcapacity.ScenarioPlannedCapacityService")
public class ScenarioPlannedCapacityService extends ScenarioEntityService<ScenarioPlannedCapacity, ScenarioPlannedCapacityDescription>
{
    @Autowired
    public ScenarioPlannedCapacityService(final DatabaseProvider databaseProvider, final ScenarioModifyPersistenceFactory factory,
                                          final QScenarioPlannedCapacityFactory tables)
    {
        // The writer lambda sets team key, scheduling mode, iteration and planning unit only when
        // the description holds a non-null value. Capacity goes through the shared set helper
        // together with its capacityChanged flag. The reader lambda rebuilds a description from
        // the same columns and uses get to turn capacity plus its flag back into a ScenarioField.
        // It parses the stored scenario type with ScenarioType.valueOf, which throws
        // IllegalArgumentException on an unknown name.
        super(databaseProvider, new GenericScenarioEntityPersistence<>(factory, ScenarioPlannedCapacity.class, tables.table(),
                (clause, description, table) -> {
                    // A null value sets nothing, so an update keeps the stored column instead of
                    // clearing it. The same holds for the three lines below.
                    Optional.ofNullable(description.getTeamKey()).ifPresent(value -> clause.set(table.teamKey(), value));
                    Optional.ofNullable(description.getSchedulingMode()).ifPresent(value -> clause.set(table.schedulingMode(), value));
                    Optional.ofNullable(description.getIterationId()).ifPresent(value -> clause.set(table.iteration(), value));
                    Optional.ofNullable(description.getPlanningUnit()).ifPresent(value -> clause.set(table.planningUnit(), value));
                    set(clause, description.getCapacity(), table.capacity(), table.capacityChanged());
                },
                (table, row) -> new DefaultScenarioPlannedCapacity(row.get(table.itemKey()), ScenarioType.valueOf(row.get(table.scenarioType())),
                        DefaultScenarioPlannedCapacityDescriptionBuilder.builder().setTeamKey(row.get(table.teamKey()))
                                .setSchedulingMode(row.get(table.schedulingMode())).setIterationId(row.get(table.iteration()))
                                .setCapacity(get(row, table.capacity(), table.capacityChanged())).setPlanningUnit(row.get(table.planningUnit())).build())));
    }

    /**
     * Wraps the item key into a batch of one and delegates to the inherited batch update. List.of
     * throws NullPointerException when the item key is null.
     */
    public ScenarioOperationResult update(final ScenarioPlannedCapacityUpdateRequest request) throws Exception
    {
        return update(new DefaultBatchScenarioUpdateRequest<>(request.getScenario(), request.getDescription(), List.of(request.getItemKey())));
    }
}
