/*
 * Stores the settings a plan holds for each of its teams in the plan team table and reads them
 * back as DefaultPlanTeam values. The set-based lookups open their own connection through
 * DatabaseProvider and return at once on an empty set; every other method runs on a connection the
 * caller passes in. All reads go through one select that orders by id and converts each row in
 * toPlanTeam. Writes store excluded sprints as one comma-joined string, and toPlanTeam splits that
 * string back into ids.
 */
package com.atlassian.rm.jpo.core.planteam;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.core.planteam.data.CapacityMeasurement;
import com.atlassian.rm.jpo.core.planteam.data.DefaultPlanTeam;
import com.atlassian.rm.jpo.core.planteam.data.PlanTeam;
import com.atlassian.rm.jpo.core.planteam.data.PlanTeamDescription;
import com.atlassian.rm.jpo.core.planteam.schema.QPlanTeam;
import com.atlassian.rm.jpo.core.planteam.schema.QPlanTeamFactory;
import com.atlassian.rm.jpo.core.planteam.data.SchedulingMode;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.Predicate;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.planteam.PlanTeamPersistence")
public class PlanTeamPersistence
{
    private final DatabaseProvider databaseProvider;
    private final QPlanTeamFactory planTeams;

    @Autowired
    public PlanTeamPersistence(final DatabaseProvider databaseProvider, final QPlanTeamFactory planTeams)
    {
        this.databaseProvider = databaseProvider;
        this.planTeams = planTeams;
    }

    public Collection<PlanTeam> getPlanTeams(final Set<Long> planIds) throws Exception
    {
        // An empty set returns an empty list before any connection is opened, so no IN clause is
        // ever built without values.
        return planIds.isEmpty() ? Collections.emptyList()
                : databaseProvider.run(connection -> select(connection, planTeams.table().plan().in(planIds)));
    }

    public Collection<PlanTeam> getPlanTeams(final ConnectionAdapter connection, final long planId)
    {
        return select(connection, planTeams.table().plan().eq(planId));
    }

    /**
     * Matches on the plan team's own id column, not on the plan column, so ids from several plans
     * can be mixed.
     */
    public Collection<PlanTeam> getPlanTeamsByEntityId(final Set<Long> ids) throws Exception
    {
        return ids.isEmpty() ? Collections.emptyList()
                : databaseProvider.run(connection -> select(connection, planTeams.table().id().in(ids)));
    }

    public Optional<PlanTeam> getPlanTeam(final long planId, final long teamId, final ConnectionAdapter connection)
    {
        final QPlanTeam planTeam = planTeams.table();
        // Plan and team together select the row; if several match, findFirst picks the lowest id,
        // because select sorts by ascending id.
        return select(connection, planTeam.plan().eq(planId).and(planTeam.team().eq(teamId))).stream().findFirst();
    }

    /**
     * Each description becomes its own insert on the connection, all under the same planId, so an
     * empty list inserts nothing.
     */
    public void addPlanTeams(final List<PlanTeamDescription> descriptions, final long planId, final ConnectionAdapter connection)
    {
        final QPlanTeam planTeam = planTeams.table();
        for (final PlanTeamDescription description : descriptions)
        {
            // Absent optional settings are written as nulls. Excluded sprints are joined with
            // commas, so {12, 40} becomes "12,40" in the set's iteration order and an empty set
            // becomes an empty string.
            connection.query().insert(planTeam)
                    .set(planTeam.plan(), planId)
                    .set(planTeam.team(), description.getTeamId())
                    .set(planTeam.schedulingMode(), description.getSchedulingMode().orElse(null))
                    .set(planTeam.velocity(), description.getVelocity().orElse(null))
                    .set(planTeam.weeklyHours(), description.getWeeklyHours().orElse(null))
                    .set(planTeam.iterationLength(), description.getIterationLength().orElse(null))
                    .set(planTeam.issueSource(), description.getIssueSource().orElse(null))
                    .set(planTeam.excludedSprints(), Joiner.on(',').join(description.getExcludedSprints()))
                    .set(planTeam.capacityMeasurement(), description.getCapacityMeasurement().orElse(null))
                    .execute();
        }
    }

    /**
     * Sets all of the plan's settings for the team of the plan team with this id.
     */
    public void updatePlanTeam(final long id, final PlanTeamDescription description, final ConnectionAdapter connection)
    {
        final QPlanTeam planTeam = planTeams.table();
        // Every setting is overwritten, so a value missing from the description clears the stored
        // one; the plan and team columns are left as they were.
        connection.query().update(planTeam)
                .set(planTeam.schedulingMode(), description.getSchedulingMode().orElse(null))
                .set(planTeam.velocity(), description.getVelocity().orElse(null))
                .set(planTeam.weeklyHours(), description.getWeeklyHours().orElse(null))
                .set(planTeam.iterationLength(), description.getIterationLength().orElse(null))
                .set(planTeam.issueSource(), description.getIssueSource().orElse(null))
                .set(planTeam.excludedSprints(), Joiner.on(',').join(description.getExcludedSprints()))
                .set(planTeam.capacityMeasurement(), description.getCapacityMeasurement().orElse(null))
                .where(planTeam.id().eq(id))
                .execute();
    }

    public boolean deletePlanTeam(final long planId, final long teamId, final ConnectionAdapter connection)
    {
        final QPlanTeam planTeam = planTeams.table();
        // Returns true only when at least one row matched both planId and teamId, and callers use
        // this to tell whether anything was removed.
        return connection.query().delete(planTeam).where(planTeam.plan().eq(planId), planTeam.team().eq(teamId)).execute() > 0;
    }

    private List<PlanTeam> select(final ConnectionAdapter connection, final Predicate where)
    {
        final QPlanTeam planTeam = planTeams.table();
        // The ascending id order keeps results stable and decides which row getPlanTeam sees
        // first.
        return connection.query().select(planTeam.all()).from(planTeam).where(where).orderBy(planTeam.id().asc()).fetch().stream()
                .map(tuple -> toPlanTeam(tuple, planTeam))
                .toList();
    }

    private static PlanTeam toPlanTeam(final Tuple tuple, final QPlanTeam planTeam)
    {
        // A null column gives an empty set; otherwise empty pieces are dropped, so "" and "12,,40"
        // parse to {} and {12, 40}, while a non-numeric piece makes Long.valueOf throw
        // NumberFormatException.
        final String excludedSprints = tuple.get(planTeam.excludedSprints());
        // The Builder takes team before plan, matching its own parameter order. The capacity
        // measurement text is turned back into the enum by name, so a stored name outside its
        // constants throws IllegalArgumentException, while a null column stays empty.
        return new DefaultPlanTeam(new DefaultPlanTeam.Builder(tuple.get(planTeam.id()), tuple.get(planTeam.team()), tuple.get(planTeam.plan()),
                SchedulingMode.of(tuple.get(planTeam.schedulingMode())), Optional.ofNullable(tuple.get(planTeam.issueSource())),
                Optional.ofNullable(tuple.get(planTeam.velocity())), Optional.ofNullable(tuple.get(planTeam.weeklyHours())),
                Optional.ofNullable(tuple.get(planTeam.iterationLength())),
                excludedSprints == null ? Set.of() : Splitter.on(',').omitEmptyStrings().splitToStream(excludedSprints).map(Long::valueOf)
                        .collect(Collectors.toSet()),
                Optional.ofNullable(tuple.get(planTeam.capacityMeasurement())).map(CapacityMeasurement::valueOf)));
    }
}
