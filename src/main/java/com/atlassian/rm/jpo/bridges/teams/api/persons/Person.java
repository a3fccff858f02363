/*
 * Interface for a person with an optional title and avatar, an optional host user, absences,
 * abilities and optional start and end dates; DefaultPerson implements it.
 */
package com.atlassian.rm.jpo.bridges.teams.api.persons;

import com.atlassian.rm.jpo.bridges.teams.api.ability.Ability;
import com.atlassian.rm.jpo.bridges.teams.api.persons.absences.PersonAbsence;

import java.util.List;
import java.util.Optional;

/**
 * A person of the teams; its host user may be replaced, as an export does with a stand-in user.
 */
public interface Person
{
    long getId();

    Optional<String> getTitle();

    Optional<String> getAvatarUrl();

    Optional<JiraUser> getJiraUser();

    /**
     * In DefaultPerson a null argument clears the host user.
     */
    void setJiraUser(JiraUser jiraUser);

    List<PersonAbsence> getAbsences();

    List<Ability> getAbilities();

    Optional<Long> getStartDate();

    Optional<Long> getEndDate();
}
