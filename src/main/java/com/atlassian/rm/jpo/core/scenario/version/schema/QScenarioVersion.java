/*
 * Maps the scenario version table for Querydsl, pairing each version value column with a boolean
 * flag column, both named by getColumnName from the schema getter's name. getAdditionalColumns
 * hands the base class the project id plus every value and flag column, and getAllChangeColumns
 * hands it only the six flags. getFkFor reports the scenario column as the key to the scenario
 * table.
 */
package com.atlassian.rm.jpo.core.scenario.version.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioVersionSchema;
import com.atlassian.rm.jpo.core.scenario.common.schema.ScenarioActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.scenario.schema.QScenario;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QScenarioVersion extends ScenarioActiveObjectsRelationalPathBase<ScenarioVersionSchema> implements CascadingQEntity<ScenarioVersionSchema>
{
    /**
     * The project id has no flag column, so it is not among the change columns.
     */
    private final NumberPath<Long> projectId = createNumber(getColumnName("getProjectId"), Long.class);
    private final StringPath title = createString(getColumnName("getTitle"));
    private final BooleanPath titleChanged = createBoolean(getColumnName("isTitleChanged"));
    private final StringPath description = createString(getColumnName("getDescription"));
    private final BooleanPath descriptionChanged = createBoolean(getColumnName("isDescriptionChanged"));
    private final NumberPath<Long> startDate = createNumber(getColumnName("getStartDate"), Long.class);
    private final BooleanPath startDateChanged = createBoolean(getColumnName("isStartDateChanged"));
    private final NumberPath<Long> delta = createNumber(getColumnName("getDelta"), Long.class);
    private final BooleanPath deltaChanged = createBoolean(getColumnName("isDeltaChanged"));
    private final NumberPath<Long> endDate = createNumber(getColumnName("getEndDate"), Long.class);
    private final BooleanPath endDateChanged = createBoolean(getColumnName("isEndDateChanged"));
    /**
     * Holds the value that ScenarioXProjectVersionService's assign passes through the version
     * service: the cross-project key on add and update, null on delete.
     */
    private final StringPath xProjectVersion = createString(getColumnName("getXProjectVersion"));
    private final BooleanPath xProjectVersionChanged = createBoolean(getColumnName("isXProjectVersionChanged"));

    public QScenarioVersion(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        // Java runs the field initializers, and so every getColumnName call, right after this
        // super call returns, so the schema class is already passed on when columns are named; any
        // NoSuchMethodException from either surfaces from this constructor.
        super(ScenarioVersionSchema.class, mediatorFactory, "SCENARIO_VERSION");
    }

    public NumberPath<Long> projectId()
    {
        return projectId;
    }

    public StringPath title()
    {
        return title;
    }

    public BooleanPath titleChanged()
    {
        return titleChanged;
    }

    public StringPath description()
    {
        return description;
    }

    public BooleanPath descriptionChanged()
    {
        return descriptionChanged;
    }

    public NumberPath<Long> startDate()
    {
        return startDate;
    }

    public BooleanPath startDateChanged()
    {
        return startDateChanged;
    }

    public NumberPath<Long> delta()
    {
        return delta;
    }

    public BooleanPath deltaChanged()
    {
        return deltaChanged;
    }

    public NumberPath<Long> endDate()
    {
        return endDate;
    }

    public BooleanPath endDateChanged()
    {
        return endDateChanged;
    }

    public StringPath xProjectVersion()
    {
        return xProjectVersion;
    }

    public BooleanPath xProjectVersionChanged()
    {
        return xProjectVersionChanged;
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
        // Lists every column declared in this class, project id first, then each value followed by
        // its flag.
        return new Path[] { projectId, title, titleChanged, description, descriptionChanged, startDate, startDateChanged, delta, deltaChanged, endDate, endDateChanged, xProjectVersion, xProjectVersionChanged };
    }

    @Override
    public BooleanExpression[] getAllChangeColumns()
    {
        // The same six flags, without project id or any value column.
        return new BooleanExpression[] { titleChanged, descriptionChanged, startDateChanged, deltaChanged, endDateChanged, xProjectVersionChanged };
    }
}
