/*
 * Contract for creating, updating, deleting and bulk-reading team memberships; reads take sets of
 * ids and return either a map keyed by id or a collection of team ids.
 */
package com.atlassian.rm.jpo.env.resources;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface EnvironmentResourceService
{
    long createResource(EnvironmentCreateResourceRequest request) throws Exception;

    UpdateResourceResult updateResource(EnvironmentUpdateResourceRequest request) throws Exception;

    boolean deleteResource(long id) throws Exception;

    Map<Long, Resource> getResources(Set<Long> ids) throws Exception;

    Collection<Long> getTeamIdsForResources(Set<Long> ids) throws Exception;
}
