/*
 * Contract for reading teams by id, either plainly or with their memberships; creating a team and
 * returning its id; partly updating a team; and deleting by id with a boolean result.
 */
package com.atlassian.rm.jpo.env.teams;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface EnvironmentTeamService
{
    Map<Long, Team> getTeams(Set<Long> ids) throws Exception;

    Map<Long, DeepTeam> getDeepTeams(Set<Long> ids) throws Exception;

    long createTeam(String title, Optional<String> avatarUrl, boolean shareable) throws Exception;

    /**
     * Sets the given fields; returns the team as it was before.
     */
    Team updateTeam(long id, Optional<String> title, Optional<Optional<String>> avatarUrl) throws Exception;

    boolean deleteTeam(long id) throws Exception;
}
