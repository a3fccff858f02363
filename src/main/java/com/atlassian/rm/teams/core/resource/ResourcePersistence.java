/*
 * Contract for storing and reading team members (resources) and their availabilities. It covers
 * inserting and updating members, adding and deleting availabilities, and reading members by ids,
 * by team or by page. It also covers deleting one member or all of a team's members, and it
 * exposes the member table for building queries. The overloads that take a ConnectionAdapter let a
 * caller keep several steps on one connection, as DefaultResourceService does when it creates a
 * person and a member together.
 */
package com.atlassian.rm.teams.core.resource;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.teams.api.resource.FullResourceDescription;
import com.atlassian.rm.teams.api.resource.GeneralResourceDescription;
import com.atlassian.rm.teams.api.resource.Resource;
import com.atlassian.rm.teams.api.resource.UpdateResourceRequest;
import com.atlassian.rm.teams.api.resource.availability.ResourceAvailability;
import com.atlassian.rm.teams.core.resource.schema.QResource;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

public interface ResourcePersistence
{
    /**
     * Takes the id of a single team; the plural variant below takes a set of team ids.
     */
    Set<Long> getResourceIdsForTeam(long id) throws Exception;

    Set<Long> getResourcesIdsForTeams(Set<Long> ids) throws Exception;

    /**
     * The id of the person's membership in the team, created unless there is one.
     */
    long insert(long teamId, long personId, FullResourceDescription resourceDescription) throws Exception;

    /**
     * Runs on the caller's connection, so the insert can sit beside the caller's other steps on
     * that connection.
     */
    long insert(ConnectionAdapter connectionAdapter, long teamId, long personId, FullResourceDescription resourceDescription) throws Exception;

    void update(ConnectionAdapter connectionAdapter, UpdateResourceRequest request) throws Exception;

    long addAvailability(long resourceId, ResourceAvailability availability) throws Exception;

    Collection<Resource<GeneralResourceDescription>> getGeneralResources(Collection<Long> ids) throws Exception;

    Collection<Resource<GeneralResourceDescription>> getGeneralResourcesForTeam(long id) throws Exception;

    Set<Resource<FullResourceDescription>> getFullResourcesForTeam(long id) throws Exception;

    /**
     * Takes a Set, so each id is looked up once.
     */
    Collection<Resource<FullResourceDescription>> findAll(Set<Long> ids) throws Exception;

    /**
     * Reads one page of members, chosen by page number and page size.
     */
    Collection<Resource<FullResourceDescription>> findAll(int page, int size) throws Exception;

    /**
     * Empty when no member has the given id.
     */
    Optional<Resource<FullResourceDescription>> get(long id) throws Exception;

    boolean delete(long id) throws Exception;

    /**
     * The overload taking a connection lets the delete run on a connection the caller already
     * holds.
     */
    boolean delete(long id, ConnectionAdapter connectionAdapter) throws Exception;

    boolean deleteResourcesForTeam(long teamId) throws Exception;

    Collection<Long> getTeamIdsForResources(Collection<Long> ids) throws Exception;

    boolean deleteAvailability(long availabilityId) throws Exception;

    QResource getTable();
}
