package com.atlassian.rm.teams.api.resource;

import com.atlassian.rm.teams.api.person.GeneralPersonDescription;
import com.atlassian.rm.teams.api.person.Person;

public interface DeepResource<U, R extends GeneralResourceDescription, P extends GeneralPersonDescription<U>> extends Resource<R>
{
    Person<U, P> getPerson();
}
