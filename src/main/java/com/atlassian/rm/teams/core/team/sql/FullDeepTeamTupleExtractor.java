package com.atlassian.rm.teams.core.team.sql;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.basics.validation.Validation;
import com.atlassian.rm.common.persistence.ExtractorUtils;
import com.atlassian.rm.teams.api.person.FullPersonDescription;
import com.atlassian.rm.teams.api.person.absence.PersonAbsence;
import com.atlassian.rm.teams.api.person.data.DefaultPerson;
import com.atlassian.rm.teams.api.person.data.DefaultPersonDescription;
import com.atlassian.rm.teams.api.resource.DeepResource;
import com.atlassian.rm.teams.api.resource.FullResourceDescription;
import com.atlassian.rm.teams.api.resource.Resource;
import com.atlassian.rm.teams.api.resource.availability.ResourceAvailability;
import com.atlassian.rm.teams.api.team.DeepTeam;
import com.atlassian.rm.teams.api.team.data.DefaultTeamDescription;
import com.atlassian.rm.teams.core.ability.schema.QPersonAbilityFactory;
import com.atlassian.rm.teams.core.ability.schema.QPersonAbilityForSelect;
import com.atlassian.rm.teams.core.person.absence.schema.QPersonAbsenceFactory;
import com.atlassian.rm.teams.core.person.absence.schema.QPersonAbsenceForSelect;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Folds the rows of a deep team query, one row per combination of member, availability, absence and ability, into
 * teams with their members and persons.
 */
@Component("com.atlassian.rm.teams.core.team.sql.FullDeepTeamTupleExtractor")
public class FullDeepTeamTupleExtractor
{
    private final ResourceTupleExtractor resourceTupleExtractor;
    private final QResourceAvailabilityForSelect availability;
    private final QPersonAbsenceForSelect absence;
    private final QPersonAbilityForSelect ability;

    @Autowired
    public FullDeepTeamTupleExtractor(final ResourceTupleExtractor resourceTupleExtractor, final QResourceAvailabilityFactory availabilityFactory,
                                      final QPersonAbsenceFactory absenceFactory, final QPersonAbilityFactory abilityFactory)
    {
        this.resourceTupleExtractor = resourceTupleExtractor;
        this.availability = availabilityFactory.tableForSelect();
        this.absence = absenceFactory.tableForSelect();
        this.ability = abilityFactory.tableForSelect();
    }

    public ImmutableMap<Long, DeepTeam<String, FullResourceDescription, FullPersonDescription<String>>> extract(
            final List<Tuple> tuples, final QTeamForSelect team, final QPersonForSelect person, final QResourceForSelect resource)
            throws DataValidationException
    {
        final ImmutableMap.Builder<Long, DeepTeam<String, FullResourceDescription, FullPersonDescription<String>>> teams = ImmutableMap.builder();
        for (final Map.Entry<Long, List<Tuple>> teamRows : ExtractorUtils.groupBy(tuples, team).entrySet())
        {
            final List<DeepResource<String, FullResourceDescription, FullPersonDescription<String>>> resources = new ArrayList<>();
            for (final Map.Entry<Long, List<Tuple>> resourceRows : ExtractorUtils.groupBy(teamRows.getValue(), resource).entrySet())
            {
                if (resourceRows.getKey() != null)
                {
                    resources.add(extractResource(resourceRows.getValue(), person, resource));
                }
            }
            final Tuple teamRow = teamRows.getValue().get(0);
            teams.put(teamRows.getKey(), new DefaultDeepTeam<>(teamRows.getKey(), new DefaultTeamDescription(teamRow.get(team.title()),
                    Optional.ofNullable(teamRow.get(team.avatarUrl())), Boolean.TRUE.equals(teamRow.get(team.shareable()))), resources));
        }
        return teams.build();
    }

    private DeepResource<String, FullResourceDescription, FullPersonDescription<String>> extractResource(
            final List<Tuple> rows, final QPersonForSelect person, final QResourceForSelect resource) throws DataValidationException
    {
        final Map<Long, ResourceAvailability> availabilities = new LinkedHashMap<>();
        final Map<Long, PersonAbsence> absences = new LinkedHashMap<>();
        final Set<Long> skillIds = new LinkedHashSet<>();
        for (final Tuple row : rows)
        {
            final Optional<ResourceAvailability> rowAvailability = resourceTupleExtractor.getAvailability(availability, row);
            if (rowAvailability.isPresent())
            {
                availabilities.putIfAbsent(row.get(availability.id()), rowAvailability.get());
            }
            if (row.get(absence.id()) != null)
            {
                absences.putIfAbsent(row.get(absence.id()), new PersonAbsence(Optional.ofNullable(row.get(absence.title())),
                        Validation.notNull(row.get(absence.startDate())), Validation.notNull(row.get(absence.endDate()))));
            }
            if (row.get(ability.skillId()) != null)
            {
                skillIds.add(row.get(ability.skillId()));
            }
        }
        final Tuple first = rows.get(0);
        final Resource<FullResourceDescription> member = resourceTupleExtractor.getFullResourceDescriptionDefaultResource(resource,
                new ArrayList<>(availabilities.values()), first);
        return new DefaultDeepResource<>(member.getId(), member.getTeamId(), member.getDescription(), new DefaultPerson<>(member.getPersonId(),
                new DefaultPersonDescription<>(Optional.ofNullable(first.get(person.title())), Optional.ofNullable(first.get(person.avatarUrl())),
                        Optional.ofNullable(first.get(person.jiraUser())), new ArrayList<>(absences.values()), skillIds)));
    }
}
