/*
 * Builds a scenario's view of persons by merging committed persons, fetched through
 * PersonServiceBridge, with that scenario's stored changes from the scenario person table.
 * getMergedPersons does the work inside one DatabaseProvider.run call. It first loads the change
 * rows for the given keys, then parses the keys that are not scenario item keys as committed ids
 * and fetches those persons. Finally it combines whatever it found for each key. getMergedPerson
 * wraps this for a single key and turns a miss into EnvironmentEntityNotFoundException.
 */
package com.atlassian.rm.jpo.core.person;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.bridges.teams.api.persons.JiraUser;
import com.atlassian.rm.jpo.bridges.teams.api.persons.Person;
import com.atlassian.rm.jpo.bridges.teams.api.persons.PersonServiceBridge;
import com.atlassian.rm.jpo.core.person.data.MergedPerson;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioItemKeyHandler;
import com.atlassian.rm.jpo.core.scenario.person.schema.QScenarioPerson;
import com.atlassian.rm.jpo.core.scenario.person.schema.QScenarioPersonFactory;
import com.atlassian.rm.jpo.env.EnvironmentEntityNotFoundException;
import com.querydsl.core.Tuple;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Persons as a scenario sees them.
 */
@Component("com.atlassian.rm.jpo.core.person.PersonService")
public class PersonService
{
    private final DatabaseProvider databaseProvider;
    private final QScenarioPersonFactory tables;
    private final PersonServiceBridge personServiceBridge;

    @Autowired
    public PersonService(final DatabaseProvider databaseProvider, final QScenarioPersonFactory tables,
                         final PersonServiceBridge personServiceBridge)
    {
        this.databaseProvider = databaseProvider;
        this.tables = tables;
        this.personServiceBridge = personServiceBridge;
    }

    public MergedPerson getMergedPerson(final Scenario scenario, final String personItemKey) throws Exception
    {
        // The returned map holds the key only if a committed person or a scenario change was found
        // for it, so null here means neither exists.
        final MergedPerson person = getMergedPersons(scenario, List.of(personItemKey)).get(personItemKey);
        if (person == null)
        {
            throw new EnvironmentEntityNotFoundException("Person " + personItemKey + " not found.");
        }
        return person;
    }

    /**
     * The merged persons of the keys that have one, by key.
     */
    public Map<String, MergedPerson> getMergedPersons(final Scenario scenario, final Collection<String> personItemKeys) throws Exception
    {
        final QScenarioPerson table = tables.table();
        // An empty key collection returns an immutable empty map without running any query or
        // calling the bridge.
        if (personItemKeys.isEmpty())
        {
            return Map.of();
        }
        return databaseProvider.run(connection -> {
            // Change rows by item key; if two rows came back for one key, the later one replaces
            // the earlier.
            final Map<String, Tuple> changes = new HashMap<>();
            for (final Tuple change : connection.query().select(table.itemKey(), table.scenarioType(), table.title(), table.titleChanged())
                    .from(table).where(table.scenario().eq(scenario.getScenarioId()), table.itemKey().in(personItemKeys)).fetch())
            {
                changes.put(change.get(table.itemKey()), change);
            }
            // Every key that is not a scenario item key must parse as a long, otherwise
            // NumberFormatException leaves the run. For example, "42" becomes committed id 42,
            // while a scenario item key is skipped and can only be matched through a change row.
            final Set<Long> committedIds = personItemKeys.stream().filter(itemKey -> !ScenarioItemKeyHandler.isScenarioItemKey(itemKey))
                    .map(Long::parseLong).collect(Collectors.toSet());
            final Map<Long, Person> committed = personServiceBridge.getPersons(committedIds);
            // LinkedHashMap keeps the order of personItemKeys; a key given twice ends up once, at
            // its first position.
            final Map<String, MergedPerson> merged = new LinkedHashMap<>();
            for (final String itemKey : personItemKeys)
            {
                final Optional<Tuple> change = Optional.ofNullable(changes.get(itemKey));
                final Optional<Person> person = ScenarioItemKeyHandler.isScenarioItemKey(itemKey) ? Optional.empty()
                        : Optional.ofNullable(committed.get(Long.parseLong(itemKey)));
                // A key with neither a committed person nor a change is left out of the result.
                if (person.isPresent() || change.isPresent())
                {
                    // The change's title is used only when titleChanged is TRUE, and then it wins
                    // even when the stored title is null. For example, a change with titleChanged
                    // true and a null title over a committed title "Dev" gives an empty title.
                    // With titleChanged false or null, the result is "Dev".
                    final Optional<String> title = change.filter(row -> Boolean.TRUE.equals(row.get(table.titleChanged())))
                            .map(row -> Optional.ofNullable(row.get(table.title()))).orElse(person.flatMap(Person::getTitle));
                    // The avatar and the Jira user id come only from the committed person, so a
                    // person that exists only in the scenario has both empty. The scenario type is
                    // present only when a change row exists, and valueOf throws if the stored text
                    // names no ScenarioType constant.
                    merged.put(itemKey, new MergedPerson(itemKey, title, person.flatMap(Person::getAvatarUrl),
                            person.flatMap(Person::getJiraUser).map(JiraUser::getJiraUserId),
                            change.map(row -> ScenarioType.valueOf(row.get(table.scenarioType())))));
                }
            }
            return merged;
        });
    }
}
