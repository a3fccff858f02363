/*
 * Maps the cross-project version table for Querydsl with four value columns, each followed by a
 * boolean flag column named by getColumnName from the schema getter.
 * ScenarioXProjectVersionService's lambdas read and write these columns in pairs.
 * getAdditionalColumns gives the base class all eight, getAllChangeColumns only the four flags,
 * and getFkFor ties rows to the scenario table.
 */
package com.atlassian.rm.jpo.core.scenario.xprojectversion.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioXProjectVersionSchema;
import com.atlassian.rm.jpo.core.scenario.common.schema.ScenarioActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.scenario.schema.QScenario;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QScenarioXProjectVersion extends ScenarioActiveObjectsRelationalPathBase<ScenarioXProjectVersionSchema> implements CascadingQEntity<ScenarioXProjectVersionSchema>
{
    /**
     * The name column is the one ScenarioXProjectVersionDescription exposes; like every other
     * value, it is followed by its flag.
     */
    private final StringPath name = createString(getColumnName("getName"));
    private final BooleanPath nameChanged = createBoolean(getColumnName("isNameChanged"));
    private final NumberPath<Long> startDate = createNumber(getColumnName("getStartDate"), Long.class);
    private final BooleanPath startDateChanged = createBoolean(getColumnName("isStartDateChanged"));
    private final NumberPath<Long> endDate = createNumber(getColumnName("getEndDate"), Long.class);
    private final BooleanPath endDateChanged = createBoolean(getColumnName("isEndDateChanged"));
    private final NumberPath<Long> delta = createNumber(getColumnName("getDelta"), Long.class);
    private final BooleanPath deltaChanged = createBoolean(getColumnName("isDeltaChanged"));

    public QScenarioXProjectVersion(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        // Field initializers, and so the getColumnName calls, run only after this super call, so
        // any NoSuchMethodException from either surfaces from this constructor.
        super(ScenarioXProjectVersionSchema.class, mediatorFactory, "SCENARIO_XPROJECT_VERSION");
    }

    public StringPath name()
    {
        return name;
    }

    public BooleanPath nameChanged()
    {
        return nameChanged;
    }

    public NumberPath<Long> startDate()
    {
        return startDate;
    }

    public BooleanPath startDateChanged()
    {
        return startDateChanged;
    }

    public NumberPath<Long> endDate()
    {
        return endDate;
    }

    public BooleanPath endDateChanged()
    {
        return endDateChanged;
    }

    public NumberPath<Long> delta()
    {
        return delta;
    }

    public BooleanPath deltaChanged()
    {
        return deltaChanged;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // Any class but QScenario makes checkArgument throw IllegalArgumentException, so the
        // scenario column is the only foreign key offered.
        Preconditions.checkArgument(entity.equals(QScenario.class));
        return scenario();
    }

    @Override
    public Path[] getAdditionalColumns()
    {
        // Lists the same pairs as the fields, each value followed by its flag.
        return new Path[] { name, nameChanged, startDate, startDateChanged, endDate, endDateChanged, delta, deltaChanged };
    }

    @Override
    public BooleanExpression[] getAllChangeColumns()
    {
        // Lists the flags only, in the order of their values above.
        return new BooleanExpression[] { nameChanged, startDateChanged, endDateChanged, deltaChanged };
    }
}
