/*
 * Maps the scenario skill table: the columns inherited from the scenario base plus a title and its
 * change flag. The constructor fixes the alias, so callers only supply the mediator factory.
 * getFkFor ties rows to their scenario, and the two arrays expose the extra columns and the one
 * change flag to generic persistence code.
 */
package com.atlassian.rm.jpo.core.scenario.skill.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioSkillSchema;
import com.atlassian.rm.jpo.core.scenario.common.schema.ScenarioActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.scenario.schema.QScenario;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QScenarioSkill extends ScenarioActiveObjectsRelationalPathBase<ScenarioSkillSchema> implements CascadingQEntity<ScenarioSkillSchema>
{
    private final StringPath title = createString(getColumnName("getTitle"));
    private final BooleanPath titleChanged = createBoolean(getColumnName("isTitleChanged"));

    public QScenarioSkill(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        super(ScenarioSkillSchema.class, mediatorFactory, "SCENARIO_SKILL");
    }

    public StringPath title()
    {
        return title;
    }

    public BooleanPath titleChanged()
    {
        return titleChanged;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // Any parent other than QScenario fails with IllegalArgumentException, and the key is the
        // inherited scenario column.
        Preconditions.checkArgument(entity.equals(QScenario.class));
        return scenario();
    }

    @Override
    public Path[] getAdditionalColumns()
    {
        // Puts the value before its flag, the same order QScenarioResource uses.
        return new Path[] { title, titleChanged };
    }

    @Override
    public BooleanExpression[] getAllChangeColumns()
    {
        return new BooleanExpression[] { titleChanged };
    }
}
