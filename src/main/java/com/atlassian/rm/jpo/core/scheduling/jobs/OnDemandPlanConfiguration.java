/*
 * Immutable holder of three nullable Boolean flags for sprints, teams and releases. The getters
 * return the fields as passed, so true, false and null are all possible, and a caller that unboxes
 * one to boolean must check for null first.
 */
package com.atlassian.rm.jpo.core.scheduling.jobs;

import javax.annotation.Nullable;

/**
 * What a plan's calculation leaves out; null means not set.
 */
public final class OnDemandPlanConfiguration
{
    private final Boolean ignoreSprints;
    private final Boolean ignoreTeams;
    private final Boolean ignoreReleases;

    public OnDemandPlanConfiguration(@Nullable final Boolean ignoreSprints, @Nullable final Boolean ignoreTeams,
                                     @Nullable final Boolean ignoreReleases)
    {
        this.ignoreSprints = ignoreSprints;
        this.ignoreTeams = ignoreTeams;
        this.ignoreReleases = ignoreReleases;
    }

    @Nullable
    public Boolean getIgnoreSprints()
    {
        return ignoreSprints;
    }

    @Nullable
    public Boolean getIgnoreTeams()
    {
        return ignoreTeams;
    }

    @Nullable
    public Boolean getIgnoreReleases()
    {
        return ignoreReleases;
    }
}
