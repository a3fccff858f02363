/*
 * Wraps the teams PersonService: it creates persons, finds or creates the person for a host user
 * key, and loads persons as DefaultPerson objects. Loaded persons are filled in with host users
 * from EnvironmentUserService and abilities from AbilityServiceBridge, using one batch lookup per
 * source.
 */
package com.atlassian.rm.jpo.bridges.teams.api.persons;

import com.atlassian.rm.common.env.user.EnvironmentUserService;
import com.atlassian.rm.common.env.user.User;
import com.atlassian.rm.jpo.bridges.teams.api.ability.Ability;
import com.atlassian.rm.jpo.bridges.teams.api.ability.AbilityServiceBridge;
import com.atlassian.rm.jpo.bridges.teams.api.persons.absences.PersonAbsence;
import com.atlassian.rm.teams.api.person.FullPersonDescription;
import com.atlassian.rm.teams.api.person.PersonService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.bridges.teams.api.persons.PersonServiceBridge")
public class PersonServiceBridge
{
    private final PersonService personService;
    private final EnvironmentUserService userService;
    private final AbilityServiceBridge abilityService;

    @Autowired
    public PersonServiceBridge(final PersonService personService, final EnvironmentUserService userService, final AbilityServiceBridge abilityService)
    {
        this.personService = personService;
        this.userService = userService;
        this.abilityService = abilityService;
    }

    public PersonService getPersonService()
    {
        return personService;
    }

    public long createPerson(final PersonDescription description) throws Exception
    {
        return personService.createPerson(description);
    }

    /**
     * The id of the person of the host user, created unless there is one.
     */
    public long getOrCreatePersonId(final String jiraUserKey) throws Exception
    {
        // The lookup runs before and after the insert, and only the second lookup supplies the id.
        // A newly inserted person is thus found the same way as an existing one, and only the
        // first key of that result is used.
        if (personService.getPersonsByJiraUserIds(Set.of(jiraUserKey)).isEmpty())
        {
            personService.insertJiraUserIds(Set.of(jiraUserKey));
        }
        return personService.getPersonsByJiraUserIds(Set.of(jiraUserKey)).keySet().iterator().next();
    }

    /**
     * The persons of the ids that exist, by id.
     */
    public Map<Long, Person> getPersons(final Set<Long> ids) throws Exception
    {
        // Ids with no stored person are missing from this map and therefore from the result.
        final var persons = personService.getPersons(ids);
        // Collects the distinct host user keys of all the persons; a person without a key adds
        // nothing, through Optional.stream.
        final Map<String, User> users = userService.getUsers(persons.values().stream()
                .flatMap(person -> person.getDescription().getJiraUser().stream()).collect(Collectors.toSet()));
        final Map<Long, List<Ability>> abilities = abilityService.getAbilities(ids);
        final Map<Long, Person> bridged = new LinkedHashMap<>();
        for (final var entry : persons.entrySet())
        {
            final FullPersonDescription<String> person = entry.getValue().getDescription();
            // A key that getUsers didn't return maps to null, which Optional.map turns into empty,
            // so that person gets no JiraUser instead of failing.
            final Optional<User> user = person.getJiraUser().map(users::get);
            // Start and end dates are always left empty here, and a person with no abilities gets
            // an empty list. The LinkedHashMap keeps the order of personService's result.
            bridged.put(entry.getKey(), new DefaultPerson(entry.getKey(), person.getTitle(), person.getAvatarUrl(),
                    user.isPresent() ? Optional.of(DefaultJiraUser.create(user.get())) : Optional.empty(),
                    person.getAbsences().stream().map(PersonAbsence::new).collect(Collectors.toList()),
                    abilities.getOrDefault(entry.getKey(), List.of()), Optional.empty(), Optional.empty()));
        }
        return bridged;
    }
}
