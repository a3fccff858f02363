/*
 * Maps the member table to QueryDSL paths for its team id, person id, weekly hours, join date and
 * leave date columns. Each path is resolved once from a ResourceSchema getter name. As a
 * CascadingQEntity, it reports through getFkFor the team id column that ties a member to its team.
 */
package com.atlassian.rm.teams.core.resource.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.teams.core.common.schema.tables.ResourceSchema;
import com.atlassian.rm.teams.core.team.schema.QTeam;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.dsl.NumberPath;

public class QResource extends ActiveObjectsRelationalPathBase<ResourceSchema> implements CascadingQEntity<ResourceSchema>
{
    private final NumberPath<Long> teamId = createNumber(getColumnName("getTeamId"), Long.class);

    private final NumberPath<Long> personId = createNumber(getColumnName("getPersonId"), Long.class);

    /**
     * Stored as a Double, unlike the Long id and date columns.
     */
    private final NumberPath<Double> weeklyHours = createNumber(getColumnName("getWeeklyHours"), Double.class);

    private final NumberPath<Long> joinDate = createNumber(getColumnName("getJoinDate"), Long.class);

    private final NumberPath<Long> leaveDate = createNumber(getColumnName("getLeaveDate"), Long.class);

    QResource(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(ResourceSchema.class, mediatorFactory, alias);
    }

    public NumberPath<Long> teamId()
    {
        return teamId;
    }

    public NumberPath<Long> personId()
    {
        return personId;
    }

    public NumberPath<Double> weeklyHours()
    {
        return weeklyHours;
    }

    public NumberPath<Long> joinDate()
    {
        return joinDate;
    }

    public NumberPath<Long> leaveDate()
    {
        return leaveDate;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // Only QTeam itself is accepted; any other class makes checkArgument throw
        // IllegalArgumentException.
        Preconditions.checkArgument(entity.equals(QTeam.class));
        return teamId;
    }
}
