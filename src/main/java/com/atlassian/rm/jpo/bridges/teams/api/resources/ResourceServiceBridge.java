/*
 * Thin Spring bean over ResourceService. createResource splits a CreateResourceRequest into team
 * id, person id and the request itself as the resource description, then returns the service's
 * result.
 */
package com.atlassian.rm.jpo.bridges.teams.api.resources;

import com.atlassian.rm.teams.api.resource.ResourceService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.bridges.teams.api.resources.ResourceServiceBridge")
public class ResourceServiceBridge
{
    private final ResourceService resourceService;

    @Autowired
    public ResourceServiceBridge(final ResourceService resourceService)
    {
        this.resourceService = resourceService;
    }

    /**
     * Gives direct access to the wrapped service for calls that this bridge doesn't wrap.
     */
    public ResourceService getResourceService()
    {
        return resourceService;
    }

    public long createResource(final CreateResourceRequest request) throws Exception
    {
        return resourceService.createResource(request.getTeamId(), request.getPersonId(), request);
    }
}
