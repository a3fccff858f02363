package com.atlassian.rm.jpo.bridges.teams.api.persons;

import com.atlassian.rm.teams.api.person.PersonService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.bridges.teams.api.persons.PersonServiceBridge")
public class PersonServiceBridge
{
    private final PersonService personService;

    @Autowired
    public PersonServiceBridge(final PersonService personService)
    {
        this.personService = personService;
    }

    public PersonService getPersonService()
    {
        return personService;
    }

    public long createPerson(final PersonDescription description) throws Exception
    {
        return personService.createPerson(description);
    }
}
