/*
 * Wraps a committed Person so it can stand where a ScenarioPerson is expected, passing each query
 * to the wrapped person.
 */
package com.atlassian.rm.jpo.core.scenario.person.data;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.bridges.teams.api.ability.Ability;
import com.atlassian.rm.jpo.bridges.teams.api.persons.JiraUser;
import com.atlassian.rm.jpo.bridges.teams.api.persons.Person;
import com.atlassian.rm.jpo.bridges.teams.api.persons.absences.PersonAbsence;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;

import java.util.List;
import java.util.Optional;

/**
 * A committed person of the teams, under its id, that a scenario's members refer to; it is no change, so it has no
 * scenario type.
 */
public class ScenarioJiraPerson implements ScenarioPerson
{
    /**
     * Held by reference, so setJiraUser changes the same Person the caller passed in.
     */
    private final Person person;

    public ScenarioJiraPerson(final Person person)
    {
        this.person = person;
    }

    @Override
    public String getItemKey()
    {
        // The id as text: for example, id 42 gives item key "42".
        return String.valueOf(person.getId());
    }

    @Override
    public ScenarioType getScenarioType()
    {
        // Always null, so callers reading the scenario type must allow for it.
        return null;
    }

    @Override
    public ScenarioField<String> getTitle()
    {
        // The title is always marked changed, and a missing title becomes a null value.
        return ScenarioField.createChanged(person.getTitle().orElse(null));
    }

    public Optional<String> getAvatarUrl()
    {
        return person.getAvatarUrl();
    }

    public Optional<JiraUser> getJiraUser()
    {
        return person.getJiraUser();
    }

    public void setJiraUser(final JiraUser jiraUser)
    {
        person.setJiraUser(jiraUser);
    }

    public List<PersonAbsence> getAbsences()
    {
        return person.getAbsences();
    }

    public List<Ability> getAbilities()
    {
        return person.getAbilities();
    }

    public Optional<Long> getStartDate()
    {
        return person.getStartDate();
    }

    public Optional<Long> getEndDate()
    {
        return person.getEndDate();
    }
}
