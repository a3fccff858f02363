/*
 * Gson fills this object from stored solution JSON, since it has no constructor arguments or
 * setters. The getters wrap every nullable field in Optional except the project key.
 */
package com.atlassian.rm.jpo.core.scheduling.retrafo;

import java.util.Optional;

/**
 * One placement of (part of) an issue by the scheduling: project, release, team member, team, skill and stage keys,
 * the sprint index or kanban day, the work load and the interval in epoch milliseconds.
 */
public class ScheduleAssignment
{
    /**
     * The project key is returned raw, so a solution stored without one gives null here.
     */
    private String projectKey;
    private String versionKey;
    private String resourceKey;
    private String teamKey;
    private String skillKey;
    private String stageKey;
    /**
     * A boxed Integer, so a missing value reads as empty rather than as zero.
     */
    private Integer sprintIndexOrKanbanDay;
    private Double workLoad;
    /**
     * The interval bounds are primitive longs, so a missing bound in the JSON reads as 0, not as
     * empty.
     */
    private long intervalStart;
    private long intervalEnd;

    public String getProjectKey()
    {
        return projectKey;
    }

    public Optional<String> getVersionKey()
    {
        return Optional.ofNullable(versionKey);
    }

    public Optional<String> getResourceKey()
    {
        return Optional.ofNullable(resourceKey);
    }

    public Optional<String> getTeamKey()
    {
        return Optional.ofNullable(teamKey);
    }

    public Optional<String> getSkillKey()
    {
        return Optional.ofNullable(skillKey);
    }

    public Optional<String> getStageKey()
    {
        return Optional.ofNullable(stageKey);
    }

    public Optional<Integer> getSprintIndexOrKanbanDay()
    {
        return Optional.ofNullable(sprintIndexOrKanbanDay);
    }

    public Optional<Double> getWorkLoad()
    {
        return Optional.ofNullable(workLoad);
    }

    public long getIntervalStart()
    {
        return intervalStart;
    }

    public long getIntervalEnd()
    {
        return intervalEnd;
    }
}
