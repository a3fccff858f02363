/*
 * Result type of updateResource; it wraps the Resource handed to its constructor and returns it
 * unchanged from the getter.
 */
package com.atlassian.rm.jpo.env.resources;

public class UpdateResourceResult
{
    private final Resource preUpdateResourceData;

    public UpdateResourceResult(final Resource preUpdateResourceData)
    {
        this.preUpdateResourceData = preUpdateResourceData;
    }

    public Resource getPreUpdateResourceData()
    {
        return preUpdateResourceData;
    }
}
