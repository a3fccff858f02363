/*
 * Decides whether the current user may edit a set of teams, given either team item keys or
 * resource item keys. Both entry points turn keys into numeric environment ids and skip scenario
 * item keys; resource ids are first mapped to their team ids through the resource service. The
 * team service then loads those teams. Editing is allowed when none of them is shareable, and
 * otherwise only when the plugin permission check for team management access passes. An empty id
 * set yields true without any lookups.
 */
package com.atlassian.rm.jpo.core.team;

import com.atlassian.rm.common.basics.validation.RequestValidationException;
import com.atlassian.rm.common.env.permissions.EnvironmentPluginPermissionsService;
import com.atlassian.rm.common.env.permissions.PluginPermission;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioItemKeyHandler;
import com.atlassian.rm.jpo.env.resources.EnvironmentResourceService;
import com.atlassian.rm.jpo.env.teams.EnvironmentTeamService;
import com.atlassian.rm.jpo.env.teams.Team;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.team.DefaultSharedTeamPermissionService")
public class DefaultSharedTeamPermissionService implements SharedTeamPermissionService
{
    private final EnvironmentPluginPermissionsService environmentPluginPermissionsService;
    private final EnvironmentTeamService environmentTeamService;
    private final EnvironmentResourceService environmentResourceService;

    @Autowired
    public DefaultSharedTeamPermissionService(final EnvironmentPluginPermissionsService environmentPluginPermissionsService,
                                              final EnvironmentTeamService environmentTeamService,
                                              final EnvironmentResourceService environmentResourceService)
    {
        this.environmentPluginPermissionsService = environmentPluginPermissionsService;
        this.environmentTeamService = environmentTeamService;
        this.environmentResourceService = environmentResourceService;
    }

    @Override
    public boolean canEditTeams(final Collection<String> teamItemKeys) throws Exception
    {
        // Example: the keys "12", "12" and one scenario key become the set {12}, so only team 12
        // is checked.
        return canEditTeamsWithIds(toEnvironmentIds(teamItemKeys));
    }

    @Override
    public boolean canEditTeamsOfResources(final Collection<String> resourceItemKeys) throws Exception
    {
        final Set<Long> resourceIds = toEnvironmentIds(resourceItemKeys);
        // Returning early skips the resource lookup when the input was empty or every key was a
        // scenario key.
        if (resourceIds.isEmpty())
        {
            return true;
        }
        // The ids are copied into a HashSet so the team check receives a Set, whatever collection
        // type the resource service returns.
        return canEditTeamsWithIds(new HashSet<>(environmentResourceService.getTeamIdsForResources(resourceIds)));
    }

    private boolean canEditTeamsWithIds(Set<Long> teamIds) throws Exception
    {
        if (teamIds.isEmpty())
        {
            return true;
        }
        final boolean containsSharedTeam = environmentTeamService
                .getTeams(teamIds)
                .values()
                .stream()
                .anyMatch(Team::isShareable);

        // The permission service is consulted only when at least one shareable team is present,
        // because the or-expression short-circuits.
        return !containsSharedTeam
                || environmentPluginPermissionsService.check(PluginPermission.or(PluginPermission.TeamManagementAccess));
    }

    private static Set<Long> toEnvironmentIds(final Collection<String> itemKeys)
    {
        // Scenario item keys are dropped rather than rejected, and duplicate keys collapse in the
        // Set.
        return itemKeys
                .stream()
                .filter(itemKey -> !ScenarioItemKeyHandler.isScenarioItemKey(itemKey))
                .map(DefaultSharedTeamPermissionService::toEnvironmentId)
                .collect(Collectors.toSet());
    }

    private static long toEnvironmentId(final String itemKey)
    {
        try
        {
            return Long.parseLong(itemKey);
        }
        catch (final NumberFormatException nfe)
        {
            // A non-numeric key such as "abc" fails the whole request with a validation error
            // instead of being skipped.
            throw new RequestValidationException(String.format("Invalid item key '%s'.", itemKey));
        }
    }

}
