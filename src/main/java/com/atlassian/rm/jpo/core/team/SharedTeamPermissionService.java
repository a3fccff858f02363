/*
 * Contract for checking whether teams, named directly or through their resources, may be edited.
 */
package com.atlassian.rm.jpo.core.team;

import java.util.Collection;

public interface SharedTeamPermissionService
{
    boolean canEditTeams(Collection<String> teamItemKeys) throws Exception;

    boolean canEditTeamsOfResources(Collection<String> resourceItemKeys) throws Exception;
}
