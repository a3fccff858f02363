/*
 * Builds deep teams in two levels of grouping. It first groups the rows by team, then groups each
 * team's rows by member. For each member it collects the distinct availabilities and builds the
 * member from its first row. Team columns are read from the first row of each team group.
 * ResourceTupleExtractor decodes the availability and member columns, so the paths passed in must
 * be the ones the query selected with.
 */
package com.atlassian.rm.teams.core.team.sql;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.persistence.ExtractorUtils;
import com.atlassian.rm.teams.api.person.FullPersonDescription;
import com.atlassian.rm.teams.api.resource.DeepResource;
import com.atlassian.rm.teams.api.resource.FullResourceDescription;
import com.atlassian.rm.teams.api.resource.Resource;
import com.atlassian.rm.teams.api.resource.availability.ResourceAvailability;
import com.atlassian.rm.teams.api.team.DeepTeam;
import com.atlassian.rm.teams.api.team.data.DefaultTeamDescription;
import com.atlassian.rm.teams.core.person.schema.QPersonForSelect;
import com.atlassian.rm.teams.core.resource.availability.schema.QResourceAvailabilityFactory;
import com.atlassian.rm.teams.core.resource.availability.schema.QResourceAvailabilityForSelect;
import com.atlassian.rm.teams.core.resource.data.DefaultDeepResource;
import com.atlassian.rm.teams.core.resource.schema.QResourceForSelect;
import com.atlassian.rm.teams.core.resource.sql.ResourceTupleExtractor;
import com.atlassian.rm.teams.core.team.data.DefaultDeepTeam;
import com.atlassian.rm.teams.core.team.schema.QTeamForSelect;
import com.google.common.collect.ImmutableMap;
import com.querydsl.core.Tuple;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Folds the rows of a deep team query, one row per combination of member, availability, absence and ability, into
 * teams with their members.
 */
@Component("com.atlassian.rm.teams.core.team.sql.FullDeepTeamTupleExtractor")
public class FullDeepTeamTupleExtractor
{
    private final ResourceTupleExtractor resourceTupleExtractor;
    /**
     * Taken once from the factory, so it is the same availability path instance the queries use.
     * Tuple.get matches by expression, so a different path would find no values.
     */
    private final QResourceAvailabilityForSelect availability;

    @Autowired
    public FullDeepTeamTupleExtractor(final ResourceTupleExtractor resourceTupleExtractor, final QResourceAvailabilityFactory availabilityFactory)
    {
        this.resourceTupleExtractor = resourceTupleExtractor;
        this.availability = availabilityFactory.tableForSelect();
    }

    public ImmutableMap<Long, DeepTeam<String, FullResourceDescription, FullPersonDescription<String>>> extract(
            final List<Tuple> tuples, final QTeamForSelect team, final QPersonForSelect person, final QResourceForSelect resource)
            throws DataValidationException
    {
        final ImmutableMap.Builder<Long, DeepTeam<String, FullResourceDescription, FullPersonDescription<String>>> teams = ImmutableMap.builder();
        // Each entry's key is used below as the team id, and its value holds all rows for that
        // team.
        for (final Map.Entry<Long, List<Tuple>> teamRows : ExtractorUtils.groupBy(tuples, team).entrySet())
        {
            final List<DeepResource<String, FullResourceDescription, FullPersonDescription<String>>> resources = new ArrayList<>();
            for (final Map.Entry<Long, List<Tuple>> resourceRows : ExtractorUtils.groupBy(teamRows.getValue(), resource).entrySet())
            {
                // A null key groups rows that carry no member. Those rows add nothing, but the
                // team is still put below, so a team without members comes back with an empty
                // list.
                if (resourceRows.getKey() != null)
                {
                    // Keyed by availability id: duplicate ids collapse while first-seen order is
                    // kept. For example, two availabilities times three abilities give six rows
                    // but only two entries.
                    final Map<Long, ResourceAvailability> availabilities = new LinkedHashMap<>();
                    for (final Tuple row : resourceRows.getValue())
                    {
                        final Optional<ResourceAvailability> rowAvailability = resourceTupleExtractor.getAvailability(availability, row);
                        if (rowAvailability.isPresent())
                        {
                            // putIfAbsent keeps the first row's version when the same availability
                            // id appears again.
                            availabilities.putIfAbsent(row.get(availability.id()), rowAvailability.get());
                        }
                    }
                    // Member fields come from the member's first row only; its availability list
                    // is the deduplicated one gathered above.
                    final Resource<FullResourceDescription> member = resourceTupleExtractor.getFullResourceDescriptionDefaultResource(resource,
                            new ArrayList<>(availabilities.values()), resourceRows.getValue().get(0));
                    // Copies the member's id, team id, person id and description into the deep
                    // resource type that DefaultDeepTeam requires.
                    resources.add(new DefaultDeepResource<>(member.getId(), member.getTeamId(), member.getPersonId(), member.getDescription()));
                }
            }
            final Tuple teamRow = teamRows.getValue().get(0);
            // A null avatar becomes Optional.empty(), and a null shareable column reads as false,
            // the same as in getTeams.
            teams.put(teamRows.getKey(), new DefaultDeepTeam<>(teamRows.getKey(), new DefaultTeamDescription(teamRow.get(team.title()),
                    Optional.ofNullable(teamRow.get(team.avatarUrl())), Boolean.TRUE.equals(teamRow.get(team.shareable()))), resources));
        }
        // ImmutableMap keeps insertion order, so teams come out in the order groupBy returns them.
        return teams.build();
    }
}
