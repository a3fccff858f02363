/*
 * Immutable FullPersonDescription that stores the four values exactly as given, with no checks and
 * no copying. The absences list is returned as passed: the builder passes List.of(), which cannot
 * be modified, while DefaultPersonService passes its own ArrayList, or List.of() for a person
 * without absences.
 */
package com.atlassian.rm.teams.api.person.data;

import com.atlassian.rm.teams.api.person.FullPersonDescription;
import com.atlassian.rm.teams.api.person.absence.PersonAbsence;

import java.util.List;
import java.util.Optional;

public class DefaultPersonDescription<U> implements FullPersonDescription<U>
{
    private final Optional<String> title;
    private final Optional<String> avatarUrl;
    private final Optional<U> jiraUser;
    private final List<PersonAbsence> absences;

    public DefaultPersonDescription(final Optional<String> title, final Optional<String> avatarUrl, final Optional<U> jiraUser,
                                    final List<PersonAbsence> absences)
    {
        this.title = title;
        this.avatarUrl = avatarUrl;
        this.jiraUser = jiraUser;
        this.absences = absences;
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
    public Optional<U> getJiraUser()
    {
        return jiraUser;
    }

    @Override
    public List<PersonAbsence> getAbsences()
    {
        return absences;
    }
}
