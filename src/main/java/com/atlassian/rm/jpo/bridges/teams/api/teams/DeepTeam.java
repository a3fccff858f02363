/*
 * A Team with its id and its members loaded as DeepResource objects.
 */
package com.atlassian.rm.jpo.bridges.teams.api.teams;

import java.util.List;

public interface DeepTeam extends Team
{
    long getId();

    List<DeepResource> getResources();
}
