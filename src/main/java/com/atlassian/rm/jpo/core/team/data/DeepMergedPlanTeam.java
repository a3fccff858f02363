/*
 * A merged plan team together with its merged members, each carrying its person, as
 * MergedTeamService returns it.
 */
package com.atlassian.rm.jpo.core.team.data;

import java.util.Collection;

public class DeepMergedPlanTeam extends MergedPlanTeam
{
    private final Collection<DeepMergedResource> resources;

    public DeepMergedPlanTeam(final MergedPlanTeam team, final Collection<DeepMergedResource> resources)
    {
        // Every field of the given team is copied, so this object answers the same getters; the
        // given team itself is not kept.
        super(team.getItemKey(), team.getTitle(), team.getAvatarUrl(), team.isShareable(), team.getSchedulingMode(), team.getVelocity(),
                team.getWeeklyHours(), team.getIterationLength(), team.getIssueSource(), team.getScenarioType());
        this.resources = resources;
    }

    public Collection<DeepMergedResource> getResources()
    {
        return resources;
    }
}
