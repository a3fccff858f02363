/*
 * Marker interface: a TeamDescription from the teams API with nothing added.
 */
package com.atlassian.rm.jpo.bridges.teams.api.teams;

import com.atlassian.rm.teams.api.team.TeamDescription;

public interface Team extends TeamDescription
{
}
