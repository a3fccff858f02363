/*
 * Querydsl table model for scenario person rows, adding a title column and its titleChanged flag
 * to the scenario columns the base class supplies. Each column is looked up from the name of a
 * ScenarioPersonSchema getter, so renaming those getters breaks the lookup. Generic code reads
 * getAdditionalColumns to know the extra columns and getAllChangeColumns to know the change flags.
 */
package com.atlassian.rm.jpo.core.scenario.person.schema;

import com.atlassian.rm.common.basics.persistence.PersistenceException;
import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioPersonSchema;
import com.atlassian.rm.jpo.core.scenario.common.schema.ScenarioActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.scenario.schema.QScenario;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QScenarioPerson extends ScenarioActiveObjectsRelationalPathBase<ScenarioPersonSchema> implements CascadingQEntity<ScenarioPersonSchema>
{
    private final StringPath title = createString(getColumnName("getTitle"));

    private final BooleanPath titleChanged = createBoolean(getColumnName("isTitleChanged"));

    QScenarioPerson(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException, PersistenceException
    {
        super(ScenarioPersonSchema.class, mediatorFactory, alias);
    }

    public StringPath title()
    {
        return title;
    }

    public BooleanPath titleChanged()
    {
        return titleChanged;
    }

    /**
     * Only QScenario is accepted; any other class makes checkArgument throw
     * IllegalArgumentException. The link to the scenario is the inherited scenario() column.
     */
    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        Preconditions.checkArgument(entity.equals(QScenario.class));
        return scenario();
    }

    @Override
    public Path[] getAdditionalColumns()
    {
        return new Path[] { title(), titleChanged() };
    }

    /**
     * The title flag is this table's only change column, so title is the only tracked field.
     */
    @Override
    public BooleanExpression[] getAllChangeColumns()
    {
        return new BooleanExpression[] { titleChanged() };
    }
}
