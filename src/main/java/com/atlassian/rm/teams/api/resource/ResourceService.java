/*
 * Team membership operations: create one for an existing person or together with a new person,
 * fetch, update, delete, and look up the teams of given memberships; every method may throw any
 * Exception.
 */
package com.atlassian.rm.teams.api.resource;

import java.util.Collection;

public interface ResourceService
{
    long createResource(long teamId, long personId, FullResourceDescription description) throws Exception;

    Resource<FullResourceDescription> createPersonAndResource(CreatePersonAndResourceRequest request) throws Exception;

    Collection<Resource<FullResourceDescription>> getResources(Collection<Long> ids) throws Exception;

    void updateResource(UpdateResourceRequest request) throws Exception;

    boolean deleteResource(long id) throws Exception;

    Collection<Long> getTeamIdsForResources(Collection<Long> ids) throws Exception;
}
