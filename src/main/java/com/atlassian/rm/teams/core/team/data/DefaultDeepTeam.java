/*
 * A DefaultTeam that also carries its members. Id, title, avatar and shareability come from
 * DefaultTeam, and getResources returns the list given at construction. U, R and P are the
 * user-id, resource-description and person-description types of those members.
 */
package com.atlassian.rm.teams.core.team.data;

import com.atlassian.rm.teams.api.person.GeneralPersonDescription;
import com.atlassian.rm.teams.api.resource.DeepResource;
import com.atlassian.rm.teams.api.resource.GeneralResourceDescription;
import com.atlassian.rm.teams.api.team.DeepTeam;
import com.atlassian.rm.teams.api.team.TeamDescription;

import java.util.List;

public class DefaultDeepTeam<U, R extends GeneralResourceDescription, P extends GeneralPersonDescription<U>> extends DefaultTeam
        implements DeepTeam<U, R, P>
{
    private final List<DeepResource<U, R, P>> resources;

    public DefaultDeepTeam(final long id, final TeamDescription description, final List<DeepResource<U, R, P>> resources)
    {
        super(id, description);
        // The list is kept by reference, not copied. FullDeepTeamTupleExtractor passes a fresh
        // ArrayList for each team, so teams never share one.
        this.resources = resources;
    }

    @Override
    public List<DeepResource<U, R, P>> getResources()
    {
        return resources;
    }
}
