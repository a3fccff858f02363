/*
 * Records a scenario's ability changes, each linking a skill to a person by item key. The
 * constructor builds the shared persistence with two lambdas: one writes the present keys into an
 * insert or update clause, and the other turns a table row back into a DefaultScenarioAbility. The
 * inherited service methods call that persistence directly. The add method here turns one request
 * into one ADDED row per skill, all inside a single databaseProvider.run call.
 */
package com.atlassian.rm.jpo.core.scenario.ability;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.ability.data.DefaultScenarioAbility;
import com.atlassian.rm.jpo.core.scenario.ability.data.ScenarioAbility;
import com.atlassian.rm.jpo.core.scenario.ability.data.ScenarioAbilityAddRequest;
import com.atlassian.rm.jpo.core.scenario.ability.schema.QScenarioAbility;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityService;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultScenarioAddRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioModifyCallbackAdapter;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioModifyPersistenceFactory;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.scenario.ability.ScenarioAbilityService")
public class ScenarioAbilityService extends ScenarioEntityService<ScenarioAbility, ScenarioAbility>
{
    @Autowired
    public ScenarioAbilityService(final DatabaseProvider databaseProvider, final ScenarioModifyPersistenceFactory factory,
                                  final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        super(databaseProvider, new GenericScenarioEntityPersistence<>(factory, ScenarioAbility.class, new QScenarioAbility(mediatorFactory),
                (clause, ability, table) -> {
                    // An empty Optional adds nothing to the clause, so only the keys that are
                    // present are written. In the row mapper below, ScenarioType.valueOf needs the
                    // stored type text to match a constant exactly or it throws, and null key
                    // columns become empty Optionals.
                    ability.getSkillItemKey().ifPresent(key -> clause.set(table.skillItemKey(), key));
                    ability.getPersonItemKey().ifPresent(key -> clause.set(table.personItemKey(), key));
                },
                (table, row) -> new DefaultScenarioAbility(row.get(table.itemKey()), ScenarioType.valueOf(row.get(table.scenarioType())),
                        Optional.ofNullable(row.get(table.skillItemKey())), Optional.ofNullable(row.get(table.personItemKey())))));
    }

    public ScenarioOperationResult add(final ScenarioAbilityAddRequest request) throws Exception
    {
        return databaseProvider.run(connection -> {
            final ScenarioOperationResult result = ScenarioOperationResult.empty();
            // There is one add per skill key, all on the same connection, and each result is
            // merged into the one returned, so an empty skill list returns an empty result.
            // Optional.of throws on a null skill or person key.
            for (final String skillItemKey : request.getSkillItemKeys())
            {
                result.incorporate(persistence.add(connection, new DefaultScenarioAddRequest<>(request.getScenario(), new DefaultScenarioAbility(
                        null, ScenarioType.ADDED, Optional.of(skillItemKey), Optional.of(request.getPersonItemKey()))), new ScenarioModifyCallbackAdapter()));
            }
            return result;
        });
    }
}
