package com.atlassian.rm.jpo.core.planteam.data;

import java.util.Optional;

public class PlanTeam extends PlanTeamDescription
{
    private final long id;
    private final long planId;

    public PlanTeam(final long id, final long planId, final long teamId, final Optional<String> schedulingMode,
                    final Optional<Double> velocity, final Optional<Double> weeklyHours, final Optional<Long> iterationLength,
                    final Optional<Long> issueSource)
    {
        super(teamId, schedulingMode, velocity, weeklyHours, iterationLength, issueSource);
        this.id = id;
        this.planId = planId;
    }

    public long getId()
    {
        return id;
    }

    public long getPlanId()
    {
        return planId;
    }
}
