/*
 * Spring component that implements PersonService with QueryDSL queries on the person and absence
 * tables, running each call's queries through databaseProvider.run with one connection. Rows
 * become DefaultPerson objects, and the shared description helper turns null columns into empty
 * optionals. Lookups by host user id return persons without absences, while getPersons loads
 * absences first and attaches them to each person. Both lookups return an empty map right away on
 * empty input, without opening any database work.
 */
package com.atlassian.rm.teams.core.person;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.teams.api.person.FullPersonDescription;
import com.atlassian.rm.teams.api.person.GeneralPersonDescription;
import com.atlassian.rm.teams.api.person.Person;
import com.atlassian.rm.teams.api.person.PersonService;
import com.atlassian.rm.teams.api.person.absence.PersonAbsence;
import com.atlassian.rm.teams.api.person.data.DefaultPerson;
import com.atlassian.rm.teams.api.person.data.DefaultPersonDescription;
import com.atlassian.rm.teams.core.person.absence.schema.QPersonAbsence;
import com.atlassian.rm.teams.core.person.absence.schema.QPersonAbsenceFactory;
import com.atlassian.rm.teams.core.person.schema.QPerson;
import com.atlassian.rm.teams.core.person.schema.QPersonFactory;
import com.google.common.collect.ImmutableMap;
import com.querydsl.core.Tuple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.teams.core.person.DefaultPersonService")
public class DefaultPersonService implements PersonService
{
    private final DatabaseProvider databaseProvider;
    /**
     * Table models are fetched once from the factories at construction and reused for every query.
     */
    private final QPerson person;
    private final QPersonAbsence absence;

    @Autowired
    public DefaultPersonService(final DatabaseProvider databaseProvider, final QPersonFactory persons, final QPersonAbsenceFactory absences)
    {
        this.databaseProvider = databaseProvider;
        this.person = persons.table();
        this.absence = absences.table();
    }

    @Override
    public ImmutableMap<Long, Person<String, GeneralPersonDescription<String>>> getPersonsByJiraUserIds(final Set<String> jiraUserIds)
            throws Exception
    {
        final ImmutableMap.Builder<Long, Person<String, GeneralPersonDescription<String>>> persons = ImmutableMap.builder();
        // Returns before touching the database, which also avoids building an IN clause with no
        // values.
        if (jiraUserIds.isEmpty())
        {
            return persons.build();
        }
        return databaseProvider.run(connection -> {
            for (final Tuple tuple : connection.query().select(person.id(), person.title(), person.avatarUrl(), person.jiraUser())
                    .from(person).where(person.jiraUser().in(jiraUserIds)).fetch())
            {
                // The map is keyed by person id, not by host user id. Absences are not loaded
                // here, so each description gets List.of().
                persons.put(tuple.get(person.id()), new DefaultPerson<>(tuple.get(person.id()), description(tuple, List.of())));
            }
            return persons.build();
        });
    }

    @Override
    public void insertJiraUserIds(final Set<String> jiraUserIds) throws Exception
    {
        // Inserts one row per id, with only the host user column set, all within a single run
        // call. Nothing checks for an existing person with the same user, so repeating an id
        // inserts another row.
        databaseProvider.run(connection -> {
            for (final String jiraUserId : jiraUserIds)
            {
                connection.query().insert(person).set(person.jiraUser(), jiraUserId).execute();
            }
            return null;
        });
    }

    @Override
    public long createPerson(final GeneralPersonDescription<String> description) throws Exception
    {
        // executeWithKey runs the insert and returns the generated key as a long; empty optionals
        // become null columns through orElse(null).
        return databaseProvider.run(connection -> databaseProvider.executeWithKey(connection, connection.query().insert(person)
                .set(person.title(), description.getTitle().orElse(null)).set(person.avatarUrl(), description.getAvatarUrl().orElse(null))
                .set(person.jiraUser(), description.getJiraUser().orElse(null)), long.class));
    }

    @Override
    public Map<Long, Person<String, FullPersonDescription<String>>> getPersons(final Set<Long> ids) throws Exception
    {
        // The LinkedHashMap keeps persons in the order the person query returns them, and this
        // mutable map is returned directly.
        final Map<Long, Person<String, FullPersonDescription<String>>> persons = new LinkedHashMap<>();
        if (ids.isEmpty())
        {
            return persons;
        }
        return databaseProvider.run(connection -> {
            // Absences are grouped by person id before persons are read, so the person loop can
            // attach them in one pass. Ordering by absence id keeps each person's list in
            // ascending row id order.
            final Map<Long, List<PersonAbsence>> absences = new HashMap<>();
            for (final Tuple tuple : connection.query().select(absence.personId(), absence.title(), absence.startDate(), absence.endDate())
                    .from(absence).where(absence.personId().in(ids)).orderBy(absence.id().asc()).fetch())
            {
                // Example: absence rows 3 and 5 for person 7 give absences[7] = [absence 3,
                // absence 5]. The start and end columns are unboxed into PersonAbsence's long
                // parameters.
                absences.computeIfAbsent(tuple.get(absence.personId()), id -> new ArrayList<>()).add(new PersonAbsence(
                        Optional.ofNullable(tuple.get(absence.title())), tuple.get(absence.startDate()), tuple.get(absence.endDate())));
            }
            for (final Tuple tuple : connection.query().select(person.id(), person.title(), person.avatarUrl(), person.jiraUser())
                    .from(person).where(person.id().in(ids)).fetch())
            {
                final long id = tuple.get(person.id());
                // Persons with no absence rows get List.of(). Ids with no person row are left out
                // of the result, even if absence rows exist for them.
                persons.put(id, new DefaultPerson<>(id, description(tuple, absences.getOrDefault(id, List.of()))));
            }
            return persons;
        });
    }

    /**
     * Shared by both lookups. The tuple must include the title, avatar URL and host user columns,
     * and each null column becomes Optional.empty().
     */
    private DefaultPersonDescription<String> description(final Tuple tuple, final List<PersonAbsence> absences)
    {
        return new DefaultPersonDescription<>(Optional.ofNullable(tuple.get(person.title())), Optional.ofNullable(tuple.get(person.avatarUrl())),
                Optional.ofNullable(tuple.get(person.jiraUser())), absences);
    }
}
