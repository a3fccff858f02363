/*
 * Spring bean that holds the shared services a scenario modify persistence needs, so each entity's
 * persistence asks it for an instance rather than wiring them itself. createDeletePersistence
 * builds a plain delete persistence on the same database provider. create combines the services
 * with an entity's configuration, delete persistence and revert side. Both return a new object on
 * every call, and the factory keeps no state beyond its injected services.
 */
package com.atlassian.rm.jpo.core.scenario.common.sql;

import com.atlassian.rm.common.env.meta.EnvironmentAuthenticationContextService;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.common.persistence.DeletePersistence;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.sql.BatchUpserter;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioItemKeyHandler;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.ScenarioEntityChangeSequenceService;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;
import com.atlassian.rm.jpo.env.meta.EnvironmentMetaInformationService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered under the fully qualified class name instead of the default short bean name.
 */
@Component("com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioModifyPersistenceFactory")
public class ScenarioModifyPersistenceFactory
{
    /**
     * Handed by reference to every persistence the factory creates, so all of them share these
     * instances.
     */
    private final DatabaseProvider databaseProvider;
    private final ScenarioItemKeyHandler keyHandler;
    private final BatchUpserter batchUpserter;
    private final ScenarioEntityChangeSequenceService changeSequenceService;
    private final EnvironmentAuthenticationContextService authenticationContextService;
    private final EnvironmentMetaInformationService metaInformationService;

    @Autowired
    public ScenarioModifyPersistenceFactory(final DatabaseProvider databaseProvider, final ScenarioItemKeyHandler keyHandler,
                                            final BatchUpserter batchUpserter,
                                            final ScenarioEntityChangeSequenceService changeSequenceService,
                                            final EnvironmentAuthenticationContextService authenticationContextService,
                                            final EnvironmentMetaInformationService metaInformationService)
    {
        this.databaseProvider = databaseProvider;
        this.keyHandler = keyHandler;
        this.batchUpserter = batchUpserter;
        this.changeSequenceService = changeSequenceService;
        this.authenticationContextService = authenticationContextService;
        this.metaInformationService = metaInformationService;
    }

    /**
     * Deletes rows of the table together with the rows of the dependent tables that belong to them.
     */
    public DeletePersistence createDeletePersistence(final QEntity<?> table, final List<DeletePersistence> dependents)
    {
        // The database provider is the same one create passes on, so a delete persistence built
        // here and the modify persistence it joins use one provider.
        return new DeletePersistence(databaseProvider, table, dependents);
    }

    /**
     * @param revertPersistence the entity's own revert side, which reverts its rows left without a change
     */
    public <TEntity extends ScenarioEntity, TDescription, TQEntity extends QScenarioEntity, TCallback extends ScenarioModifyCallback>
    ScenarioModifyPersistence<TEntity, TDescription, TQEntity, TCallback> create(
            final ScenarioModifyPersistenceConfiguration<TEntity, TDescription, TQEntity> configuration,
            final DeletePersistence deletePersistence, final ScenarioCascadingRevertPersistence revertPersistence)
    {
        // The constructor takes the services first and the configuration and revert side last, a
        // different order from this method's parameters; keep the two aligned when adding
        // arguments.
        return new ScenarioModifyPersistence<>(databaseProvider, keyHandler, batchUpserter, changeSequenceService,
                authenticationContextService, metaInformationService, deletePersistence, configuration, revertPersistence);
    }
}
