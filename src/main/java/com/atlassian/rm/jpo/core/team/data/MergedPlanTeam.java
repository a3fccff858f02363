/*
 * Immutable value that MergedTeamService fills field by field. Title and avatar start from the
 * committed team; scheduling mode, velocity, weekly hours, iteration length and issue source start
 * from the plan's settings for the team. Each is then merged with the scenario's change of the
 * same field where a change exists.
 */
package com.atlassian.rm.jpo.core.team.data;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;

import java.util.Optional;

/**
 * A team of a plan as a scenario sees it: the team and the plan's settings for it, with the scenario's change.
 */
public class MergedPlanTeam
{
    /**
     * For a committed team, its id written as digits, which MergedTeamService parses back to look
     * the team up.
     */
    private final String itemKey;
    /**
     * Empty when neither the scenario change nor the committed side gives a value; a team the
     * scenario added has no committed side, so only its change can fill this and the other
     * optional fields.
     */
    private final Optional<String> title;
    private final Optional<String> avatarUrl;
    /**
     * Comes only from the committed team and is false for an added team, because no scenario value
     * is merged into it.
     */
    private final boolean shareable;
    /**
     * Kept as text: the name of the plan setting's enum constant, or whatever the scenario change
     * holds.
     */
    private final Optional<String> schedulingMode;
    private final Optional<Double> velocity;
    private final Optional<Double> weeklyHours;
    private final Optional<Long> iterationLength;
    private final Optional<Long> issueSource;
    private final Optional<ScenarioType> scenarioType;

    public MergedPlanTeam(final String itemKey, final Optional<String> title, final Optional<String> avatarUrl, final boolean shareable,
                          final Optional<String> schedulingMode, final Optional<Double> velocity, final Optional<Double> weeklyHours,
                          final Optional<Long> iterationLength, final Optional<Long> issueSource, final Optional<ScenarioType> scenarioType)
    {
        this.itemKey = itemKey;
        this.title = title;
        this.avatarUrl = avatarUrl;
        this.shareable = shareable;
        this.schedulingMode = schedulingMode;
        this.velocity = velocity;
        this.weeklyHours = weeklyHours;
        this.iterationLength = iterationLength;
        this.issueSource = issueSource;
        this.scenarioType = scenarioType;
    }

    public String getItemKey()
    {
        return itemKey;
    }

    public Optional<String> getTitle()
    {
        return title;
    }

    public Optional<String> getAvatarUrl()
    {
        return avatarUrl;
    }

    public boolean isShareable()
    {
        return shareable;
    }

    public Optional<String> getSchedulingMode()
    {
        return schedulingMode;
    }

    public Optional<Double> getVelocity()
    {
        return velocity;
    }

    public Optional<Double> getWeeklyHours()
    {
        return weeklyHours;
    }

    public Optional<Long> getIterationLength()
    {
        return iterationLength;
    }

    public Optional<Long> getIssueSource()
    {
        return issueSource;
    }

    /**
     * Empty when the scenario has no change of the team.
     */
    public Optional<ScenarioType> getScenarioType()
    {
        return scenarioType;
    }
}
