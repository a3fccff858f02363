/*
 * Subclass of the teams API PersonAbsence with the same title, start date and end date. The copy
 * constructor lets getPersons map API absences into this type with PersonAbsence::new.
 */
package com.atlassian.rm.jpo.bridges.teams.api.persons.absences;

import java.util.Optional;

public class PersonAbsence extends com.atlassian.rm.teams.api.person.absence.PersonAbsence
{
    public PersonAbsence(final Optional<String> title, final long startDate, final long endDate)
    {
        super(title, startDate, endDate);
    }

    public PersonAbsence(final com.atlassian.rm.teams.api.person.absence.PersonAbsence absence)
    {
        this(absence.getTitle(), absence.getStartDate(), absence.getEndDate());
    }
}
