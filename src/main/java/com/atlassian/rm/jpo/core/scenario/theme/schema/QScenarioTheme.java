package com.atlassian.rm.jpo.core.scenario.theme.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioThemeSchema;
import com.atlassian.rm.jpo.core.scenario.common.schema.ScenarioActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.scenario.schema.QScenario;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QScenarioTheme extends ScenarioActiveObjectsRelationalPathBase<ScenarioThemeSchema> implements CascadingQEntity<ScenarioThemeSchema>
{
    private final StringPath title = createString(getColumnName("getTitle"));
    private final BooleanPath titleChanged = createBoolean(getColumnName("isTitleChanged"));
    private final StringPath color = createString(getColumnName("getColor"));
    private final BooleanPath colorChanged = createBoolean(getColumnName("isColorChanged"));

    public QScenarioTheme(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        super(ScenarioThemeSchema.class, mediatorFactory, "SCENARIO_THEME");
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
        Preconditions.checkArgument(entity.equals(QScenario.class));
        return scenario();
    }

    @Override
    public Path[] getAdditionalColumns()
    {
        return new Path[] { title, titleChanged, color, colorChanged };
    }

    @Override
    public BooleanExpression[] getAllChangeColumns()
    {
        return new BooleanExpression[] { titleChanged, colorChanged };
    }
}
