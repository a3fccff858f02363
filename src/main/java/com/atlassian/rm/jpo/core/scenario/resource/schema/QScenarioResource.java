/*
 * Maps the scenario resource table for Querydsl queries: the team and person keys, three value
 * columns each paired with a boolean change flag, and one change flag for availabilities, whose
 * values sit in a separate table. QScenarioResourceFactory builds the single instance, and
 * persistence code uses its paths to build selects, inserts and updates. getFkFor ties each row to
 * its scenario. The two column arrays give generic persistence code the extra columns and the
 * change flags without naming them one by one.
 */
package com.atlassian.rm.jpo.core.scenario.resource.schema;

import com.atlassian.rm.common.basics.persistence.PersistenceException;
import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioResourceSchema;
import com.atlassian.rm.jpo.core.scenario.common.schema.ScenarioActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.scenario.schema.QScenario;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QScenarioResource extends ScenarioActiveObjectsRelationalPathBase<ScenarioResourceSchema> implements CascadingQEntity<ScenarioResourceSchema>
{
    /**
     * Field initialisers run after the super constructor returns, so getColumnName can already
     * resolve names from the ScenarioResourceSchema getters here.
     */
    private final StringPath teamItemKey = createString(getColumnName("getTeamItemKey"));

    private final StringPath personItemKey = createString(getColumnName("getPersonItemKey"));

    private final NumberPath<Double> weeklyHours = createNumber(getColumnName("getWeeklyHours"), Double.class);

    private final BooleanPath weeklyHoursChanged = createBoolean(getColumnName("isWeeklyHoursChanged"));

    private final NumberPath<Long> joinDate = createNumber(getColumnName("getJoinDate"), Long.class);

    private final BooleanPath joinDateChanged = createBoolean(getColumnName("isJoinDateChanged"));

    private final NumberPath<Long> leaveDate = createNumber(getColumnName("getLeaveDate"), Long.class);

    private final BooleanPath leaveDateChanged = createBoolean(getColumnName("isLeaveDateChanged"));

    /**
     * Has no value column beside it, because the availability rows themselves live in
     * QScenarioResourceAvailability and are keyed by its master column.
     */
    private final BooleanPath availabilitiesChanged = createBoolean(getColumnName("isAvailabilitiesChanged"));

    QScenarioResource(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException, PersistenceException
    {
        super(ScenarioResourceSchema.class, mediatorFactory, alias);
    }

    public StringPath teamItemKey()
    {
        return teamItemKey;
    }

    public StringPath personItemKey()
    {
        return personItemKey;
    }

    public NumberPath<Double> weeklyHours()
    {
        return weeklyHours;
    }

    public BooleanPath weeklyHoursChanged()
    {
        return weeklyHoursChanged;
    }

    public NumberPath<Long> joinDate()
    {
        return joinDate;
    }

    public BooleanPath joinDateChanged()
    {
        return joinDateChanged;
    }

    public NumberPath<Long> leaveDate()
    {
        return leaveDate;
    }

    public BooleanPath leaveDateChanged()
    {
        return leaveDateChanged;
    }

    public BooleanPath availabilitiesChanged()
    {
        return availabilitiesChanged;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // Only the scenario table is accepted, and passing any other entity class throws
        // IllegalArgumentException from Preconditions.
        Preconditions.checkArgument(entity.equals(QScenario.class));
        return scenario();
    }

    @Override
    public Path[] getAdditionalColumns()
    {
        // Both key columns come first, followed by each value column and then its flag.
        return new Path[] { teamItemKey(), personItemKey(), weeklyHours(), weeklyHoursChanged(), joinDate(), joinDateChanged(), leaveDate(), leaveDateChanged(), availabilitiesChanged() };
    }

    @Override
    public BooleanExpression[] getAllChangeColumns()
    {
        // Holds only the four flags, because teamItemKey and personItemKey carry no flag of their
        // own.
        return new BooleanExpression[] { weeklyHoursChanged(), joinDateChanged(), leaveDateChanged(), availabilitiesChanged() };
    }
}
