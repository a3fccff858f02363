/*
 * Immutable Person holding an id and a description of any GeneralPersonDescription subtype. The
 * same class therefore serves persons with and without absences, and DefaultPersonService uses it
 * both ways.
 */
package com.atlassian.rm.teams.api.person.data;

import com.atlassian.rm.teams.api.person.GeneralPersonDescription;
import com.atlassian.rm.teams.api.person.Person;

public class DefaultPerson<U, D extends GeneralPersonDescription<U>> implements Person<U, D>
{
    private final long id;
    private final D description;

    public DefaultPerson(final long id, final D description)
    {
        this.id = id;
        this.description = description;
    }

    @Override
    public long getId()
    {
        return id;
    }

    @Override
    public D getDescription()
    {
        return description;
    }
}
