/*
 * A stored team: its description fields plus the id that identifies it.
 */
package com.atlassian.rm.teams.api.team;

public interface Team extends TeamDescription
{
    long getId();
}
