/*
 * Adapts the teams resource API to the environment's resource interface. It creates, updates,
 * deletes and reads team members, converting availabilities between the environment types and the
 * API types in both directions. An update reads the current resource first, so that it can fail on
 * an unknown id and return the state from before the change. Reads go through getResources, which
 * keeps the API's order and keys the results by resource id.
 */
package com.atlassian.rm.jpo.env.resources;

import com.atlassian.rm.jpo.env.EnvironmentEntityNotFoundException;
import com.atlassian.rm.teams.api.resource.GeneralResourceDescription;
import com.atlassian.rm.teams.api.resource.FullResourceDescription;
import com.atlassian.rm.teams.api.resource.ResourceService;
import com.atlassian.rm.teams.api.resource.UpdateResourceRequest;
import com.atlassian.rm.teams.api.resource.data.DefaultFullResourceDescription;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.env.resources.DefaultEnvironmentResourceService")
public class DefaultEnvironmentResourceService implements EnvironmentResourceService
{
    private final ResourceService resourceService;

    @Autowired
    public DefaultEnvironmentResourceService(final ResourceService resourceService)
    {
        this.resourceService = resourceService;
    }

    @Override
    public long createResource(final EnvironmentCreateResourceRequest request) throws Exception
    {
        // The request's availabilities are converted to API objects, and the value returned is the
        // new resource's id as the API gives it.
        return resourceService.createResource(request.getTeamId(), request.getPersonId(), new DefaultFullResourceDescription(
                request.getWeeklyHours(), request.getJoinDate(), request.getLeaveDate(), toApi(request.getAvailabilities())));
    }

    @Override
    public UpdateResourceResult updateResource(final EnvironmentUpdateResourceRequest request) throws Exception
    {
        // Read before the update so that the result can carry the old state. An id the API does
        // not return leaves this null.
        final Resource before = getResources(Set.of(request.getResourceId())).get(request.getResourceId());
        if (before == null)
        {
            throw new EnvironmentEntityNotFoundException("Team member " + request.getResourceId() + " not found.");
        }
        // Availabilities are optional in an update. Mapping the Optional converts them only when
        // they are given, so an absent value stays absent in the API request.
        resourceService.updateResource(new UpdateResourceRequest(request.getResourceId(), request.getWeeklyHours(), request.getJoinDate(),
                request.getLeaveDate(), request.getAvailabilities().map(DefaultEnvironmentResourceService::toApi)));
        // The result wraps the resource as it was before the update, not after.
        return new UpdateResourceResult(before);
    }

    @Override
    public boolean deleteResource(final long id) throws Exception
    {
        // Passes the API's boolean through unchanged.
        return resourceService.deleteResource(id);
    }

    @Override
    public Map<Long, Resource> getResources(final Set<Long> ids) throws Exception
    {
        // LinkedHashMap keeps the API's iteration order, and a repeated id keeps the last resource
        // seen.
        final Map<Long, Resource> resources = new LinkedHashMap<>();
        for (final com.atlassian.rm.teams.api.resource.Resource<FullResourceDescription> resource : resourceService.getResources(ids))
        {
            resources.put(resource.getId(), toResource(resource));
        }
        return resources;
    }

    @Override
    public Collection<Long> getTeamIdsForResources(final Set<Long> ids) throws Exception
    {
        return resourceService.getTeamIdsForResources(ids);
    }

    public static Resource toResource(final com.atlassian.rm.teams.api.resource.Resource<? extends FullResourceDescription> resource)
    {
        final GeneralResourceDescription description = resource.getDescription();
        // Weekly hours and dates come from the description, and the availabilities are converted
        // one by one. An availability with no title gets a null title.
        return new Resource(resource.getId(), resource.getTeamId(), resource.getPersonId(), description.getWeeklyHours(),
                description.getJoinDate(), description.getLeaveDate(), resource.getDescription().getAvailabilities().stream()
                .map(availability -> new DefaultResourceAvailability(availability.getWeeklyHours(), availability.getTitle().orElse(null),
                        availability.getStartDate(), availability.getEndDate()))
                .collect(Collectors.toList()));
    }

    private static List<com.atlassian.rm.teams.api.resource.availability.ResourceAvailability> toApi(final List<ResourceAvailability> availabilities)
    {
        // The argument order differs between the two availability types. The API constructor takes
        // the title first, then the weekly hours, then the start and end dates.
        return availabilities.stream().map(availability -> new com.atlassian.rm.teams.api.resource.availability.ResourceAvailability(
                availability.getTitle(), availability.getWeeklyHours(), availability.getStartDate(), availability.getEndDate()))
                .collect(Collectors.toList());
    }
}
