/*
 * A team together with its member resources, each typed by the user, resource description and
 * person description parameters. TeamService.getDeepTeams returns these with full descriptions.
 */
package com.atlassian.rm.teams.api.team;

import com.atlassian.rm.teams.api.person.GeneralPersonDescription;
import com.atlassian.rm.teams.api.resource.DeepResource;
import com.atlassian.rm.teams.api.resource.GeneralResourceDescription;

import java.util.List;

public interface DeepTeam<U, R extends GeneralResourceDescription, P extends GeneralPersonDescription<U>> extends Team
{
    List<DeepResource<U, R, P>> getResources();
}
