/*
 * Describes the ability table for the query layer: the scenario columns from its base class plus a
 * skill key column and a person key column. ScenarioAbilityService reads and writes these two
 * columns through skillItemKey and personItemKey.
 */
package com.atlassian.rm.jpo.core.scenario.ability.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioAbilitySchema;
import com.atlassian.rm.jpo.core.scenario.common.schema.ScenarioActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.scenario.schema.QScenario;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QScenarioAbility extends ScenarioActiveObjectsRelationalPathBase<ScenarioAbilitySchema> implements CascadingQEntity<ScenarioAbilitySchema>
{
    /**
     * Column names come from the schema getters; these initializers run only after the super
     * constructor has returned.
     */
    private final StringPath skillItemKey = createString(getColumnName("getSkillItemKey"));
    private final StringPath personItemKey = createString(getColumnName("getPersonItemKey"));

    public QScenarioAbility(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        super(ScenarioAbilitySchema.class, mediatorFactory, "SCENARIO_ABILITY");
    }

    public StringPath skillItemKey()
    {
        return skillItemKey;
    }

    public StringPath personItemKey()
    {
        return personItemKey;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // Only a link to QScenario is accepted, and its key is the scenario column. Any other
        // class fails checkArgument with an IllegalArgumentException.
        Preconditions.checkArgument(entity.equals(QScenario.class));
        return scenario();
    }

    @Override
    public Path[] getAdditionalColumns()
    {
        return new Path[] { skillItemKey, personItemKey };
    }

    @Override
    public BooleanExpression[] getAllChangeColumns()
    {
        // This table lists no change columns.
        return new BooleanExpression[] {  };
    }
}
