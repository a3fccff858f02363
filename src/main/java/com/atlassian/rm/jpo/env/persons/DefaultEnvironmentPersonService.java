package com.atlassian.rm.jpo.env.persons;

import com.atlassian.rm.teams.api.person.PersonService;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.env.persons.DefaultEnvironmentPersonService")
public class DefaultEnvironmentPersonService implements EnvironmentPersonService
{
    private final PersonService personService;

    @Autowired
    public DefaultEnvironmentPersonService(final PersonService personService)
    {
        this.personService = personService;
    }

    @Override
    public Map<Long, Person> getPersons(final Set<Long> ids) throws Exception
    {
        final Map<Long, Person> persons = new LinkedHashMap<>();
        personService.getPersons(ids).forEach((id, person) -> persons.put(id, new Person(person.getDescription().getTitle(),
                person.getDescription().getAvatarUrl(), person.getDescription().getJiraUser())));
        return persons;
    }

    @Override
    public long getOrCreatePersonId(final String jiraUserKey) throws Exception
    {
        if (personService.getPersonsByJiraUserIds(Set.of(jiraUserKey)).isEmpty())
        {
            personService.insertJiraUserIds(Set.of(jiraUserKey));
        }
        return personService.getPersonsByJiraUserIds(Set.of(jiraUserKey)).keySet().iterator().next();
    }
}
