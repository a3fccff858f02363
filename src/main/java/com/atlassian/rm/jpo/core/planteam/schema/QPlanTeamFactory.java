/*
 * Hands out QPlanTeam instances under the alias "planTeam". It turns the reflective
 * NoSuchMethodException into an unchecked IllegalStateException, so callers need no throws clause.
 */
package com.atlassian.rm.jpo.core.planteam.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.planteam.schema.QPlanTeamFactory")
public class QPlanTeamFactory
{
    private final ActiveObjectsMediatorFactory mediatorFactory;

    @Autowired
    public QPlanTeamFactory(final ActiveObjectsMediatorFactory mediatorFactory)
    {
        this.mediatorFactory = mediatorFactory;
    }

    public QPlanTeam table()
    {
        try
        {
            // A new instance on every call. Two instances from separate calls share the same
            // alias.
            return new QPlanTeam(mediatorFactory, "planTeam");
        }
        catch (final NoSuchMethodException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
