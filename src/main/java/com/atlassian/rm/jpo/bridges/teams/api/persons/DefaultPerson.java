/*
 * Person value that PersonServiceBridge.getPersons assembles. The optional fields are checked for
 * null and the absence and ability lists are copied. After construction only the host user can
 * change, through setJiraUser.
 */
package com.atlassian.rm.jpo.bridges.teams.api.persons;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.basics.validation.Validation;
import com.atlassian.rm.jpo.bridges.teams.api.ability.Ability;
import com.atlassian.rm.jpo.bridges.teams.api.persons.absences.PersonAbsence;

import java.util.List;
import java.util.Optional;

public class DefaultPerson implements Person
{
    private final long id;
    private final Optional<String> title;
    private final Optional<String> avatarUrl;
    /**
     * Not final, unlike the other fields, so that setJiraUser can replace the host user after the
     * person is built.
     */
    private Optional<JiraUser> jiraUser;
    private final List<PersonAbsence> absences;
    private final List<Ability> abilities;
    private final Optional<Long> startDate;
    private final Optional<Long> endDate;

    public DefaultPerson(final long id, final Optional<String> title, final Optional<String> avatarUrl, final Optional<JiraUser> jiraUser,
                         final List<PersonAbsence> absences, final List<Ability> abilities, final Optional<Long> startDate,
                         final Optional<Long> endDate) throws DataValidationException
    {
        this.id = id;
        this.title = Validation.notNull(title);
        this.avatarUrl = Validation.notNull(avatarUrl);
        this.jiraUser = Validation.notNull(jiraUser);
        // List.copyOf takes an unmodifiable snapshot and throws NullPointerException for a null
        // list or a null element. Later changes to the caller's list therefore don't show here,
        // and the getters can return the lists directly.
        this.absences = List.copyOf(absences);
        this.abilities = List.copyOf(abilities);
        this.startDate = Validation.notNull(startDate);
        this.endDate = Validation.notNull(endDate);
    }

    @Override
    public long getId()
    {
        return id;
    }

    @Override
    public Optional<String> getTitle()
    {
        return title;
    }

    @Override
    public Optional<String> getAvatarUrl()
    {
        return avatarUrl;
    }

    @Override
    public Optional<JiraUser> getJiraUser()
    {
        return jiraUser;
    }

    @Override
    public void setJiraUser(final JiraUser jiraUser)
    {
        this.jiraUser = Optional.ofNullable(jiraUser);
    }

    @Override
    public List<PersonAbsence> getAbsences()
    {
        return absences;
    }

    @Override
    public List<Ability> getAbilities()
    {
        return abilities;
    }

    @Override
    public Optional<Long> getStartDate()
    {
        return startDate;
    }

    @Override
    public Optional<Long> getEndDate()
    {
        return endDate;
    }
}
