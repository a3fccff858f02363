/*
 * One undoable commit step that keeps the team state returned by updateTeam as the snapshot for
 * rollback. When neither title nor avatar changed, it makes no call at all.
 */
package com.atlassian.rm.jpo.core.scenario.team;

import com.atlassian.rm.common.persistence.transaction.GenericTransactional;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeam;
import com.atlassian.rm.jpo.env.teams.EnvironmentTeamService;
import com.atlassian.rm.jpo.env.teams.Team;

import java.util.Optional;

/**
 * Writes the scenario's changes of a team's title and avatar to the team. Undone by writing back what the team had.
 */
class ScenarioTeamCommitUpdateEnvironmentService implements GenericTransactional<Void>
{
    private final ScenarioTeam entity;
    private final EnvironmentTeamService environmentTeamService;
    /**
     * Stays null when perform made no call, so rollback then leaves the team alone.
     */
    private Team before;

    ScenarioTeamCommitUpdateEnvironmentService(final ScenarioTeam entity, final EnvironmentTeamService environmentTeamService)
    {
        this.entity = entity;
        this.environmentTeamService = environmentTeamService;
    }

    @Override
    public Void perform() throws Exception
    {
        if (entity.getTitle().isChanged() || entity.getAvatar().isChanged())
        {
            // The item key must parse as a long team id, or else NumberFormatException ends
            // perform before any change is made.
            before = environmentTeamService.updateTeam(Long.parseLong(entity.getItemKey()), entity.getTitle().getValue(),
                    entity.getAvatar().toDoubleOptional());
        }
        return null;
    }

    @Override
    public void rollback() throws Exception
    {
        if (before != null)
        {
            // Restores title and avatar URL together, even if only one of them was changed.
            environmentTeamService.updateTeam(before.getId(), Optional.of(before.getTitle()), Optional.of(before.getAvatarUrl()));
        }
    }
}
