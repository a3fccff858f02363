/*
 * Extends the general person description with the person's list of absences, as
 * DefaultPersonService.getPersons fills it.
 */
package com.atlassian.rm.teams.api.person;

import com.atlassian.rm.teams.api.person.absence.PersonAbsence;

import java.util.List;

public interface FullPersonDescription<U> extends GeneralPersonDescription<U>
{
    List<PersonAbsence> getAbsences();
}
