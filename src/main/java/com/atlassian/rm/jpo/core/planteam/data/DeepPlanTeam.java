/*
 * Adds display details, a required title and an optional avatar URL, to a plan team; the plan team
 * table does not hold these columns.
 */
package com.atlassian.rm.jpo.core.planteam.data;

import java.util.Optional;

/**
 * A plan team with the title and avatar of its team.
 */
public interface DeepPlanTeam extends PlanTeam
{
    String getTitle();

    Optional<String> getAvatarUrl();
}
