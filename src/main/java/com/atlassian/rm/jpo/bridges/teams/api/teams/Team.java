package com.atlassian.rm.jpo.bridges.teams.api.teams;

import com.atlassian.rm.teams.api.team.TeamDescription;

/**
 * A team of the teams store, as the plug-in's bridge to it shows it.
 */
public interface Team extends TeamDescription
{
}
