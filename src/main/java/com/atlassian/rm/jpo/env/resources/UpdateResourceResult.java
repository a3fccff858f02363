package com.atlassian.rm.jpo.env.resources;

public class UpdateResourceResult
{
    private final Resource preUpdateResourceData;

    public UpdateResourceResult(final Resource preUpdateResourceData)
    {
        this.preUpdateResourceData = preUpdateResourceData;
    }

    /**
     * The member as it was before the update.
     */
    public Resource getPreUpdateResourceData()
    {
        return preUpdateResourceData;
    }
}
