/*
 * Generic member type that adds the user type U and the person-description type P to the member's
 * type signature. It stores only the id, team id, person id and description that DefaultResource
 * keeps, so U and P carry no data of their own.
 */
package com.atlassian.rm.teams.core.resource.data;

import com.atlassian.rm.teams.api.person.GeneralPersonDescription;
import com.atlassian.rm.teams.api.resource.DeepResource;
import com.atlassian.rm.teams.api.resource.GeneralResourceDescription;
import com.atlassian.rm.teams.api.resource.data.DefaultResource;

public class DefaultDeepResource<U, R extends GeneralResourceDescription, P extends GeneralPersonDescription<U>> extends DefaultResource<R>
        implements DeepResource<U, R, P>
{
    public DefaultDeepResource(final long id, final long teamId, final long personId, final R description)
    {
        super(id, teamId, personId, description);
    }
}
