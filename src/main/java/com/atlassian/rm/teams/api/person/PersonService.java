/*
 * Person lookups and inserts, keyed by host user id or by person id; every method may throw any
 * Exception, so callers can only handle failures generically.
 */
package com.atlassian.rm.teams.api.person;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Set;

public interface PersonService
{
    /**
     * The persons of the host users that have one, by person id.
     */
    ImmutableMap<Long, Person<String, GeneralPersonDescription<String>>> getPersonsByJiraUserIds(Set<String> jiraUserIds) throws Exception;

    /**
     * Creates a person for each of the host users.
     */
    void insertJiraUserIds(Set<String> jiraUserIds) throws Exception;

    /**
     * Returns the id of the newly inserted person.
     */
    long createPerson(GeneralPersonDescription<String> description) throws Exception;

    /**
     * Persons with their absences, by id; ids that match no person are missing from the map.
     */
    Map<Long, Person<String, FullPersonDescription<String>>> getPersons(Set<Long> ids) throws Exception;
}
