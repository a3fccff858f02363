/*
 * Adds a list of dated availability periods to the general resource description.
 */
package com.atlassian.rm.teams.api.resource;

import com.atlassian.rm.teams.api.resource.availability.ResourceAvailability;

import java.util.List;

public interface FullResourceDescription extends GeneralResourceDescription
{
    List<ResourceAvailability> getAvailabilities();
}
