/*
 * Links a team id and a person id under the resource's own id, with a description of type D that
 * carries hours and dates.
 */
package com.atlassian.rm.teams.api.resource;

/**
 * A person's membership in a team.
 */
public interface Resource<D extends GeneralResourceDescription>
{
    long getId();

    long getTeamId();

    long getPersonId();

    D getDescription();
}
