/*
 * Flattens a DeepMergedPlanTeam and its resources into a serializable snapshot. Optional values
 * become null, and the nested GsonResource converts member resources in order. The private
 * constructor is reached only through TO_GSON.
 */
package com.atlassian.rm.jpo.rest.service.team.list;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.team.data.DeepMergedPlanTeam;
import com.atlassian.rm.jpo.core.team.data.DeepMergedResource;
import com.atlassian.rm.jpo.rest.service.resource.GsonResourceAvailability;
import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.function.Function;

/**
 * A team as the scenario sees it, with its members; a scenario type is absent where the scenario has no change.
 */
public class GsonDeepTeam
{
    /**
     * Exposed as a function so callers can map a stream of teams without access to the private
     * constructor.
     */
    public static final Function<DeepMergedPlanTeam, GsonDeepTeam> TO_GSON = GsonDeepTeam::new;

    /**
     * One team member as merged for the scenario, flattened the same way as the team.
     */
    private static class GsonResource
    {
        @Expose
        private final String itemKey;
        @Expose
        private final String personItemKey;
        @Expose
        private final Double weeklyHours;
        @Expose
        private final Long joinDate;
        @Expose
        private final Long leaveDate;
        @Expose
        private final List<GsonResourceAvailability> availabilities;
        @Expose
        private final ScenarioType scenarioType;

        /**
         * Absent weekly hours, dates and scenario type become null, which a default-configured
         * Gson leaves out of the JSON.
         */
        private GsonResource(final DeepMergedResource resource)
        {
            this.itemKey = resource.getItemKey();
            this.personItemKey = resource.getPersonItemKey();
            this.weeklyHours = resource.getWeeklyHours().orElse(null);
            this.joinDate = resource.getJoinDate().orElse(null);
            this.leaveDate = resource.getLeaveDate().orElse(null);
            // Availabilities are always a list, empty rather than null when there are none.
            this.availabilities = resource.getAvailabilities().stream().map(GsonResourceAvailability::from).toList();
            this.scenarioType = resource.getScenarioType().orElse(null);
        }
    }

    @Expose
    private final String itemKey;
    @Expose
    private final String title;
    @Expose
    private final String avatarUrl;
    /**
     * Primitive, so it is always written, unlike the nullable fields.
     */
    @Expose
    private final boolean shareable;
    @Expose
    private final String schedulingMode;
    @Expose
    private final Double velocity;
    @Expose
    private final Double weeklyHours;
    @Expose
    private final Long iterationLength;
    @Expose
    private final Long issueSource;
    @Expose
    private final ScenarioType scenarioType;
    @Expose
    private final List<GsonResource> resources;

    /**
     * Reads each getter once at construction; the fields are final, so the snapshot is not
     * refreshed.
     */
    private GsonDeepTeam(final DeepMergedPlanTeam team)
    {
        this.itemKey = team.getItemKey();
        this.title = team.getTitle().orElse(null);
        this.avatarUrl = team.getAvatarUrl().orElse(null);
        this.shareable = team.isShareable();
        this.schedulingMode = team.getSchedulingMode().orElse(null);
        this.velocity = team.getVelocity().orElse(null);
        this.weeklyHours = team.getWeeklyHours().orElse(null);
        this.iterationLength = team.getIterationLength().orElse(null);
        this.issueSource = team.getIssueSource().orElse(null);
        this.scenarioType = team.getScenarioType().orElse(null);
        this.resources = team.getResources().stream().map(GsonResource::new).toList();
    }
}
