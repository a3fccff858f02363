package com.atlassian.rm.teams.core.resource.data;

import com.atlassian.rm.teams.api.person.GeneralPersonDescription;
import com.atlassian.rm.teams.api.person.Person;
import com.atlassian.rm.teams.api.resource.DeepResource;
import com.atlassian.rm.teams.api.resource.GeneralResourceDescription;
import com.atlassian.rm.teams.api.resource.data.DefaultResource;

public class DefaultDeepResource<U, R extends GeneralResourceDescription, P extends GeneralPersonDescription<U>> extends DefaultResource<R>
        implements DeepResource<U, R, P>
{
    private final Person<U, P> person;

    public DefaultDeepResource(final long id, final long teamId, final R description, final Person<U, P> person)
    {
        super(id, teamId, person.getId(), description);
        this.person = person;
    }

    @Override
    public Person<U, P> getPerson()
    {
        return person;
    }
}
