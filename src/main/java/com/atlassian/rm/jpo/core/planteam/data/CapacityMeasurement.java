/*
 * Plan team rows store the unit as its name, and PlanTeamPersistence turns that name back into a
 * constant with valueOf.
 */
package com.atlassian.rm.jpo.core.planteam.data;

/**
 * What a team's capacity is counted in.
 */
public enum CapacityMeasurement
{
    STORY_POINTS,
    DAYS,
    HOURS
}
