/*
 * A merged team member paired with the merged person its person item key points to.
 */
package com.atlassian.rm.jpo.core.team.data;

import com.atlassian.rm.jpo.core.person.data.MergedPerson;

public class DeepMergedResource extends MergedResource
{
    private final MergedPerson person;

    public DeepMergedResource(final MergedResource resource, final MergedPerson person)
    {
        // All member fields are copied over; availabilities stay the same list object as in the
        // given member.
        super(resource.getItemKey(), resource.getTeamItemKey(), resource.getPersonItemKey(), resource.getWeeklyHours(), resource.getJoinDate(),
                resource.getLeaveDate(), resource.getAvailabilities(), resource.getScenarioType());
        this.person = person;
    }

    public MergedPerson getPerson()
    {
        return person;
    }
}
