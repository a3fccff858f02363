/*
 * Turns QueryDSL result tuples into member objects. Callers select the columns returned by
 * getRelevantColumns, which are those of the member and availability tables. A member may
 * therefore appear in several rows, one per availability, with null availability columns when it
 * has none. fullResourcesFromTuples groups the rows per member, collects the availabilities with
 * getAvailability, and builds each member from its group's first row. generalResourcesFromTuples
 * builds one member per row, with no availabilities. Required columns go through
 * Validation.notNull, and nullable ones become Optional.
 */
package com.atlassian.rm.teams.core.resource.sql;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.basics.validation.Validation;
import com.atlassian.rm.common.persistence.ExtractorUtils;
import com.atlassian.rm.teams.api.resource.FullResourceDescription;
import com.atlassian.rm.teams.api.resource.GeneralResourceDescription;
import com.atlassian.rm.teams.api.resource.Resource;
import com.atlassian.rm.teams.api.resource.availability.ResourceAvailability;
import com.atlassian.rm.teams.api.resource.data.DefaultFullResourceDescription;
import com.atlassian.rm.teams.api.resource.data.DefaultResource;
import com.atlassian.rm.teams.core.resource.availability.schema.QResourceAvailability;
import com.atlassian.rm.teams.core.resource.availability.schema.QResourceAvailabilityForSelect;
import com.atlassian.rm.teams.core.resource.schema.QResource;
import com.atlassian.rm.teams.core.resource.schema.QResourceForSelect;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * Reads members, and their availabilities where the rows carry them, from selected rows.
 */
@Component("com.atlassian.rm.teams.core.resource.sql.ResourceTupleExtractor")
public class ResourceTupleExtractor
{
    /**
     * Queries must select these columns so that every path read later from the tuples is present.
     */
    public Expression<?>[] getRelevantColumns(final QResourceForSelect resource, final QResourceAvailabilityForSelect availability)
    {
        return ExtractorUtils.getAllColumns(resource, availability);
    }

    /**
     * Empty for a row that joined no availability.
     */
    public Optional<ResourceAvailability> getAvailability(final QResourceAvailability availability, final Tuple tuple)
            throws DataValidationException
    {
        // The availability id alone decides whether the row carries an availability, because title
        // can be null even on a real row.
        if (tuple.get(availability.id()) == null)
        {
            return Optional.empty();
        }
        // Once the id is present, weekly hours and both dates must be present too; a missing one
        // makes Validation.notNull fail rather than yield a partial availability.
        return Optional.of(new ResourceAvailability(Optional.ofNullable(tuple.get(availability.title())),
                Validation.notNull(tuple.get(availability.weeklyHours())), Validation.notNull(tuple.get(availability.startDate())),
                Validation.notNull(tuple.get(availability.endDate()))));
    }

    public Resource<FullResourceDescription> getFullResourceDescriptionDefaultResource(final QResource resource,
                                                                                     final List<ResourceAvailability> availabilities,
                                                                                     final Tuple tuple) throws DataValidationException
    {
        // The id, team id and person id must all be non-null. In fullResourcesFromTuples this
        // tuple is the first row of the member's group.
        return new DefaultResource<>(Validation.notNull(tuple.get(resource.id())), Validation.notNull(tuple.get(resource.teamId())),
                Validation.notNull(tuple.get(resource.personId())), description(resource, tuple, availabilities));
    }

    public Collection<Resource<GeneralResourceDescription>> generalResourcesFromTuples(final List<Tuple> tuples, final QResourceForSelect resource)
            throws DataValidationException
    {
        final List<Resource<GeneralResourceDescription>> resources = new ArrayList<>();
        for (final Tuple tuple : tuples)
        {
            // Each tuple becomes one member, with no grouping, so a member repeated across several
            // rows is returned that many times. The description's availability list is always
            // empty.
            resources.add(new DefaultResource<>(Validation.notNull(tuple.get(resource.id())), Validation.notNull(tuple.get(resource.teamId())),
                    Validation.notNull(tuple.get(resource.personId())), description(resource, tuple, List.of())));
        }
        return resources;
    }

    /**
     * One member per resource id of the rows, with the availabilities of all its rows.
     */
    public Collection<Resource<FullResourceDescription>> fullResourcesFromTuples(final List<Tuple> tuples, final QResourceForSelect resource,
                                                                                final QResourceAvailabilityForSelect availability)
            throws DataValidationException
    {
        final List<Resource<FullResourceDescription>> resources = new ArrayList<>();
        // Rows are grouped per key by ExtractorUtils.groupBy for the member table. For example,
        // three rows for member 7 carrying availabilities a, b and c, plus one row for member 9
        // with null availability columns, give member 7 with [a, b, c] and member 9 with an empty
        // list.
        for (final Map.Entry<Long, List<Tuple>> rows : ExtractorUtils.groupBy(tuples, resource).entrySet())
        {
            // A group with a null key produces no member, and its rows are skipped.
            if (rows.getKey() == null)
            {
                continue;
            }
            final List<ResourceAvailability> availabilities = new ArrayList<>();
            for (final Tuple row : rows.getValue())
            {
                getAvailability(availability, row).ifPresent(availabilities::add);
            }
            // The member's own columns come from the group's first row; each group holds at least
            // one row.
            resources.add(getFullResourceDescriptionDefaultResource(resource, availabilities, rows.getValue().get(0)));
        }
        return resources;
    }

    public Optional<Resource<FullResourceDescription>> singleFullResourceFromTuples(final List<Tuple> tuples, final QResourceForSelect resource,
                                                                                   final QResourceAvailabilityForSelect availability)
            throws DataValidationException
    {
        // Builds every member from the rows and keeps the first one in the collection's order.
        // When there are no rows, the result is empty.
        return fullResourcesFromTuples(tuples, resource, availability).stream().findFirst();
    }

    private static DefaultFullResourceDescription description(final QResource resource, final Tuple tuple,
                                                              final List<ResourceAvailability> availabilities)
    {
        // Weekly hours, join date and leave date are read as nullable, so missing values become
        // empty Optionals instead of failing validation.
        return new DefaultFullResourceDescription(Optional.ofNullable(tuple.get(resource.weeklyHours())),
                Optional.ofNullable(tuple.get(resource.joinDate())), Optional.ofNullable(tuple.get(resource.leaveDate())), availabilities);
    }
}
