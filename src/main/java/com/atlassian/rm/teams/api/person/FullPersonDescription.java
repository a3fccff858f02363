package com.atlassian.rm.teams.api.person;

import com.atlassian.rm.teams.api.person.absence.PersonAbsence;

import java.util.List;
import java.util.Set;

public interface FullPersonDescription<U> extends GeneralPersonDescription<U>
{
    List<PersonAbsence> getAbsences();

    /**
     * The skills the person has an ability in.
     */
    Set<Long> getSkillIds();
}
