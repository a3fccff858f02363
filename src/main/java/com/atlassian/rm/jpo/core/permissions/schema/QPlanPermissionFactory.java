/*
 * Hands out QPlanPermission paths under the fixed alias "planPermission". It turns the path
 * constructor's checked NoSuchMethodException into an IllegalStateException, so callers need not
 * declare it.
 */
package com.atlassian.rm.jpo.core.permissions.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.permissions.schema.QPlanPermissionFactory")
public class QPlanPermissionFactory
{
    private final ActiveObjectsMediatorFactory mediatorFactory;

    @Autowired
    public QPlanPermissionFactory(final ActiveObjectsMediatorFactory mediatorFactory)
    {
        this.mediatorFactory = mediatorFactory;
    }

    public QPlanPermission table()
    {
        try
        {
            // Each call makes a new path with the same alias, so a query that uses the table twice
            // cannot tell the two apart by alias.
            return new QPlanPermission(mediatorFactory, "planPermission");
        }
        catch (final NoSuchMethodException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
