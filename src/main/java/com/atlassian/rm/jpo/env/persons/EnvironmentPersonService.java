package com.atlassian.rm.jpo.env.persons;

import java.util.Map;
import java.util.Set;

public interface EnvironmentPersonService
{
    Map<Long, Person> getPersons(Set<Long> ids) throws Exception;

    /**
     * The id of the person of the host user, created unless there is one.
     */
    long getOrCreatePersonId(String jiraUserKey) throws Exception;
}
