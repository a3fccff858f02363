/*
 * Per-entity settings a generic modify persistence reads: the table model, the entity class, how a
 * description becomes column values, and the single-value and multi-value columns elsewhere that
 * refer to this entity's items.
 */
package com.atlassian.rm.jpo.core.scenario.common.sql;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;
import com.querydsl.core.dml.StoreClause;

import java.util.List;

/**
 * What ScenarioModifyPersistence needs to know of one scenario entity type.
 */
public interface ScenarioModifyPersistenceConfiguration<TEntity extends ScenarioEntity, TDescription, TQEntity extends QScenarioEntity>
{
    TQEntity getTable();

    Class<TEntity> getEntityType();

    /**
     * Writes the changed fields of the description, each with its changed flag.
     */
    void setColumnValues(StoreClause<?> clause, TDescription description, TQEntity table);

    List<ScenarioForeignKey> getForeignKeys();

    List<MultiValueForeignKey> getMultiValueForeignKeys();
}
