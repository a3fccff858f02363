/*
 * Carries one plan team through plan import and export as a flat Gson object. create reads a
 * PlanTeam, unwrapping each Optional to a nullable field and turning the two enums into their
 * constant names. toPlanTeam reverses this: it wraps the nullable fields back into Optionals and
 * parses the names with valueOf before building a DefaultPlanTeam. Export therefore runs create
 * and then serialization, and import runs deserialization and then toPlanTeam.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Plan;

import com.atlassian.rm.common.basics.gson.entities.GsonEntity;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.core.planteam.data.CapacityMeasurement;
import com.atlassian.rm.jpo.core.planteam.data.DefaultPlanTeam;
import com.atlassian.rm.jpo.core.planteam.data.PlanTeam;
import com.atlassian.rm.jpo.core.planteam.data.SchedulingMode;
import com.google.gson.annotations.Expose;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * Used in plan import/export. Holds data from {@link PlanTeam}
 *
 */
public class GsonPlanTeam implements GsonEntity
{
    @Expose
    private Long id;
    @Expose
    private Long planId;
    @Expose
    private Long teamId;
    @Expose
    private Long issueSource;
    @Expose
    private String schedulingMode;
    @Expose
    private Double velocity;
    @Expose
    private Double weeklyHours;
    @Expose
    private Long iterationLength;
    @Expose
    private Set<Long> excludedSprints;
    @Expose
    private String capacityMeasurement;

    /**
     * Gson calls this reflectively when reading JSON, so the fields are filled straight from the
     * document, and excludedSprints stays null if the key is absent.
     */
    @SuppressWarnings ("unused") // used by GSON
    @Deprecated
    private GsonPlanTeam() {}

    /**
     * Ids are taken as primitives, so callers cannot pass null for them; the optional values stay
     * nullable.
     */
    public GsonPlanTeam(
            final long id,
            final long planId,
            final long teamId,
            final Long issueSource,
            final String schedulingMode,
            final Double velocity,
            final Double weeklyHours,
            final Long iterationLength,
            final Set<Long> excludedSprints,
            final String capacityMeasurement)
    {
        this.id = id;
        this.planId = planId;
        this.teamId = teamId;
        this.issueSource = issueSource;
        this.schedulingMode = schedulingMode;
        this.velocity = velocity;
        this.weeklyHours = weeklyHours;
        this.iterationLength = iterationLength;
        // The given set is copied, so later changes to the caller's set do not alter what gets
        // exported; null becomes an empty set, so this constructor never leaves the field null.
        this.excludedSprints = excludedSprints != null ? new HashSet<>(excludedSprints) : new HashSet<>();
        this.capacityMeasurement = capacityMeasurement;
    }

    /**
     * Nullable fields come from orElse(null). For example, a team with no velocity exports
     * velocity as null, and a Gson instance with default settings leaves a null field out of the
     * JSON.
     */
    public static GsonPlanTeam create(PlanTeam planTeam)
    {
        return new GsonPlanTeam(
                planTeam.getId(),
                planTeam.getPlanId(),
                planTeam.getTeamId(),
                planTeam.getIssueSource().orElse(null),
                planTeam.getSchedulingMode().name(),
                planTeam.getVelocity().orElse(null),
                planTeam.getWeeklyHours().orElse(null),
                planTeam.getIterationLength().orElse(null),
                planTeam.getExcludedSprints(),
                planTeam.getCapacityMeasurement().map(CapacityMeasurement::name).orElse(null));
    }

    public Long getId()
    {
        return id;
    }

    public Long getPlanId()
    {
        return planId;
    }

    public Long getTeamId()
    {
        return teamId;
    }

    public Long getIssueSource()
    {
        return issueSource;
    }

    public String getSchedulingMode()
    {
        return schedulingMode;
    }

    public Double getVelocity()
    {
        return velocity;
    }

    public Double getWeeklyHours()
    {
        return weeklyHours;
    }

    public Long getIterationLength()
    {
        return iterationLength;
    }

    public Set<Long> getExcludedSprints()
    {
        return excludedSprints;
    }

    public String getCapacityMeasurement()
    {
        return capacityMeasurement;
    }

    /**
     * schedulingMode must hold an exact SchedulingMode constant name; otherwise valueOf throws
     * IllegalArgumentException, or NullPointerException if it is null. capacityMeasurement may be
     * null, and that maps to an empty Optional rather than a failure.
     */
    public PlanTeam toPlanTeam() throws DataValidationException
    {

        DefaultPlanTeam.Builder builder = new DefaultPlanTeam.Builder (
                id,
                teamId,
                planId,
                SchedulingMode.valueOf(schedulingMode),
                Optional.ofNullable(issueSource),
                Optional.ofNullable(velocity),
                Optional.ofNullable(weeklyHours),
                Optional.ofNullable(iterationLength),
                excludedSprints,
                Optional.ofNullable(capacityMeasurement).map(CapacityMeasurement::valueOf)
                );

        return new DefaultPlanTeam(builder);
    }

}
