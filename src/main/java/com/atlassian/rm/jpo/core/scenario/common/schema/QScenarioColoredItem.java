/*
 * Adds a title and a colour to the common scenario columns, each with a flag marking whether the
 * scenario changed it. The generic schema type lets one class serve several tables that share
 * these columns. getAdditionalColumns and getAllChangeColumns report the extra columns and the
 * change flags back, for code that reads or clears them generically.
 */
package com.atlassian.rm.jpo.core.scenario.common.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.scenario.schema.QScenario;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * A table of scenario changes to items with a title and a colour: stages and themes.
 */
public class QScenarioColoredItem<T> extends ScenarioActiveObjectsRelationalPathBase<T> implements CascadingQEntity<T>
{
    private final StringPath title = createString(getColumnName("getTitle"));
    private final BooleanPath titleChanged = createBoolean(getColumnName("isTitleChanged"));
    private final StringPath color = createString(getColumnName("getColor"));
    private final BooleanPath colorChanged = createBoolean(getColumnName("isColorChanged"));

    public QScenarioColoredItem(final Class<T> schema, final ActiveObjectsMediatorFactory mediatorFactory, final String alias)
            throws NoSuchMethodException
    {
        super(schema, mediatorFactory, alias);
    }

    public StringPath title()
    {
        return title;
    }

    public BooleanPath titleChanged()
    {
        return titleChanged;
    }

    public StringPath color()
    {
        return color;
    }

    public BooleanPath colorChanged()
    {
        return colorChanged;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // Rows belong to a scenario, so the scenario column is the only foreign key; any other
        // entity throws IllegalArgumentException.
        Preconditions.checkArgument(entity.equals(QScenario.class));
        return scenario();
    }

    @Override
    public Path[] getAdditionalColumns()
    {
        // Values and flags are both listed, so a query over these columns reads each value
        // together with its flag.
        return new Path[] { title, titleChanged, color, colorChanged };
    }

    @Override
    public BooleanExpression[] getAllChangeColumns()
    {
        // Only the two flags, not the values, mark what the scenario changed in these fields.
        return new BooleanExpression[] { titleChanged, colorChanged };
    }
}
