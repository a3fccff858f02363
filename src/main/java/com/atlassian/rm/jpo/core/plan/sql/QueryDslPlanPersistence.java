/*
 * Stores and loads plan rows through QueryDSL, turning request objects into plan table columns and
 * table rows back into Plan and DeepPlan objects. Methods that take a ConnectionAdapter run on the
 * caller's connection, while the others open their own through databaseProvider.run. Inserts write
 * every column a CreatePlanRequest carries, and updates write only the fields an UpdatePlanRequest
 * marks as present. Deep reads fetch issue sources, plan teams, exclusions and non-working days in
 * separate queries and attach them to each plan by plan id. Booleans are kept as integers (1 for
 * true, 0 for false, NULL for unset), and feature flags decide whether exclusion tables are read
 * and whether a stored Custom unestimated option is kept.
 */
package com.atlassian.rm.jpo.core.plan.sql;

import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.common.basics.persistence.PersistenceException;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.core.NullableField;
import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.core.issuesource.data.DefaultIssueSource;
import com.atlassian.rm.jpo.core.issuesource.schema.QIssueSource;
import com.atlassian.rm.jpo.core.issuesource.schema.QIssueSourceFactory;
import com.atlassian.rm.jpo.core.issuetypes.schema.QExcludedIssueType;
import com.atlassian.rm.jpo.core.issuetypes.schema.QExcludedIssueTypeFactory;
import com.atlassian.rm.jpo.core.nonworkingdays.data.NonWorkingDateRange;
import com.atlassian.rm.jpo.core.nonworkingdays.schema.QNonWorkingDays;
import com.atlassian.rm.jpo.core.nonworkingdays.schema.QNonWorkingDaysFactory;
import com.atlassian.rm.jpo.core.plan.CreatePlanRequest;
import com.atlassian.rm.jpo.core.plan.PlanPersistence;
import com.atlassian.rm.jpo.core.plan.SupportedConfigurableDateFieldParsers;
import com.atlassian.rm.jpo.core.plan.TimeZones;
import com.atlassian.rm.jpo.core.plan.UpdatePlanRequest;
import com.atlassian.rm.jpo.core.plan.data.ConfigurableField;
import com.atlassian.rm.jpo.core.plan.data.DeepPlan;
import com.atlassian.rm.jpo.core.plan.data.DefaultDeepPlan;
import com.atlassian.rm.jpo.core.plan.data.DefaultPlan;
import com.atlassian.rm.jpo.core.plan.data.DefaultWeekdayConfiguration;
import com.atlassian.rm.jpo.core.plan.data.DependencyModeOption;
import com.atlassian.rm.jpo.core.plan.data.GsonHierarchyLevelToDefaultEstimateMap;
import com.atlassian.rm.jpo.core.plan.data.HierarchyLevelToDefaultEstimateMap;
import com.atlassian.rm.jpo.core.plan.data.IssueInferredDateSelection;
import com.atlassian.rm.jpo.core.plan.data.Plan;
import com.atlassian.rm.jpo.core.plan.data.PlanningUnit;
import com.atlassian.rm.jpo.core.plan.data.PortfolioPlanVersion;
import com.atlassian.rm.jpo.core.plan.data.SchedulingVerbosity;
import com.atlassian.rm.jpo.core.plan.data.UnestimatedIssuesOption;
import com.atlassian.rm.jpo.core.plan.data.WeekdayConfiguration;
import com.atlassian.rm.jpo.core.plan.schema.QPlan;
import com.atlassian.rm.jpo.core.plan.schema.QPlanFactory;
import com.atlassian.rm.jpo.core.planteam.PlanTeamPersistence;
import com.atlassian.rm.jpo.core.planteam.data.PlanTeam;
import com.atlassian.rm.jpo.core.scheduling.jobs.OnDemandPlanConfiguration;
import com.atlassian.rm.jpo.core.status.schema.QExcludedStatus;
import com.atlassian.rm.jpo.core.status.schema.QExcludedStatusFactory;
import com.atlassian.rm.jpo.core.statuscategory.schema.QExcludedStatusCategory;
import com.atlassian.rm.jpo.core.statuscategory.schema.QExcludedStatusCategoryFactory;
import com.atlassian.rm.jpo.core.version.schema.QExcludedVersion;
import com.atlassian.rm.jpo.core.version.schema.QExcludedVersionFactory;
import com.atlassian.rm.jpo.env.features.EnvironmentFeatureService;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.sql.SQLQuery;
import com.querydsl.sql.dml.SQLInsertClause;
import com.querydsl.sql.dml.SQLUpdateClause;

import jakarta.annotation.Nullable;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;

import org.apache.commons.collections4.map.DefaultedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.atlassian.rm.jpo.core.plan.data.IssueInferredDateSelection.VIEW_SPRINT_DATES_WHEN_DATE_FIELDS_NOT_SET;
import static com.atlassian.rm.jpo.core.plan.data.PlanningUnit.parse;
import static com.atlassian.rm.jpo.core.plan.data.PortfolioPlanVersion.Portfolio3;
import static com.atlassian.rm.jpo.core.plan.data.SchedulingVerbosity.parseNullable;
import static com.atlassian.rm.jpo.core.plan.data.UnestimatedIssuesOption.Custom;
import static com.atlassian.rm.jpo.core.plan.data.UnestimatedIssuesOption.Show;
import static java.util.Optional.empty;
import static java.util.Optional.of;
import static java.util.Optional.ofNullable;

/**
 * Registered under its fully qualified class name as a Spring component and used through the
 * PlanPersistence interface; holds no mutable state, only injected collaborators and table-alias
 * constants.
 */
@Component ("com.atlassian.rm.jpo.core.plan.sql.QueryDslPlanPersistence")
public class QueryDslPlanPersistence
        implements PlanPersistence
{

    // SQL alias given to the plan table in every query built here; the aliases below play the same
    // role for the joined and excluded-item tables.
    private static final String ALIAS = "plan";
    private static final String SOURCE_ALIAS = "source";
    private static final String EXCLUDED_VERSION_ALIAS = "excludedVersion";
    private static final String EXCLUDED_ISSUE_TYPE_ALIAS = "excludedIssueType";
    private static final String EXCLUDED_STATUS_ALIAS = "excludedStatus";
    private static final String EXCLUDED_STATUS_CATEGORY_ALIAS = "excludedStatusCategory";
    // Supplies connections for methods that are not handed one, and runs the insert that returns
    // the generated plan id.
    private final DatabaseProvider databaseProvider;
    // Builds the QPlan table handle each method queries against; a fresh handle is made per call
    // with the ALIAS above.
    private final QPlanFactory plans;
    private final QIssueSourceFactory sources;
    private final QExcludedVersionFactory excludedVersions;
    private final QExcludedIssueTypeFactory excludedIssueTypes;
    private final QExcludedStatusFactory excludedStatuses;
    private final QExcludedStatusCategoryFactory excludedStatusCategories;
    // Builds the non-working-days table handle; unlike the other factories it is called without an
    // alias.
    private final QNonWorkingDaysFactory qNonWorkingDaysFactory;
    // Consulted on each deep load and each plan conversion, so results can change between calls
    // when the environment's features change.
    private final EnvironmentFeatureService environmentFeatureService;
    // Supplies plan teams for deep loads; teams are not read from any table queried directly in
    // this class.
    private final PlanTeamPersistence planTeamPersistence;
    // Used for debug timing of bulk reads and for logging plans whose stored row cannot be
    // converted.
    private static final Log LOGGER = Log.with(QueryDslPlanPersistence.class);

    // Spring injects every collaborator; the constructor only stores them and checks none for
    // null.
    @Autowired
    public QueryDslPlanPersistence(
            final DatabaseProvider databaseProvider,
            final QPlanFactory plans,
            final QIssueSourceFactory sources,
            final QExcludedVersionFactory excludedVersions,
            final QExcludedIssueTypeFactory excludedIssueTypes,
            final QExcludedStatusFactory excludedStatuses,
            final QExcludedStatusCategoryFactory excludedStatusCategories,
            final QNonWorkingDaysFactory qNonWorkingDaysFactory,
            final EnvironmentFeatureService environmentFeatureService,
            final PlanTeamPersistence planTeamPersistence

    )
    {
        this.databaseProvider = databaseProvider;
        this.plans = plans;
        this.sources = sources;
        this.excludedVersions = excludedVersions;
        this.excludedIssueTypes = excludedIssueTypes;
        this.excludedStatuses = excludedStatuses;
        this.excludedStatusCategories = excludedStatusCategories;
        this.qNonWorkingDaysFactory = qNonWorkingDaysFactory;
        this.environmentFeatureService = environmentFeatureService;
        this.planTeamPersistence = planTeamPersistence;
    }

    // Builds one INSERT that sets every plan column the request exposes, adds the calculation
    // flags and baseline fields only when supplied, and returns the new row's generated id. Any
    // failure, including one thrown while reading the request, is rethrown as a
    // PersistenceException carrying the original message and cause.
    @Override
    public long insertPlan(final CreatePlanRequest planRequest, final ConnectionAdapter connection)
            throws PersistenceException
    {
        try
        {
            final QPlan plan = plans.table(ALIAS);

            // Each empty Optional becomes null, so its column is written as SQL NULL; booleans
            // pass through optionalBoolToInt, so Optional.of(true) stores 1 and Optional.empty()
            // stores NULL. The hierarchy estimate map is serialised to JSON text, and
            // createdTimestamp is the current time in whole epoch seconds.
            SQLInsertClause insert = connection.query()
                    .insert(plan)
                    .set(plan.title(), planRequest.getTitle().orElse(null))
                    .set(plan.planningUnit(), planRequest.getPlanningUnit().getNumericId())
                    .set(plan.heuristicThreshold(), planRequest.getHeuristicThreshold().orElse(null))
                    .set(plan.globalSprintLength(), planRequest.getGlobalSprintLength().orElse(null))
                    .set(plan.defaultTeamWeeklyCapacity(), planRequest.getDefaultTeamWeeklyCapacity().orElse(null))
                    .set(plan.globalDefaultVelocity(), planRequest.getGlobalDefaultVelocity().orElse(null))
                    .set(plan.hierarchyLevelToDefaultEstimateMap(),
                            GsonHierarchyLevelToDefaultEstimateMap.fromSystemHashMap(planRequest.getHierarchyLevelToDefaultEstimateMap()).toJson())
                    .set(plan.hasSprintConstraint(), optionalBoolToInt(planRequest.getHasSprintConstraint()))
                    .set(plan.syncStartEnabled(), optionalBoolToInt(planRequest.getSyncStartEnabled()))
                    .set(plan.strictStageDivision(), optionalBoolToInt(planRequest.getStrictStageDivision()))
                    .set(plan.multiScenarioEnabled(), optionalBoolToInt(planRequest.getMultiScenarioEnabled()))
                    .set(plan.minLoadUnstrEpics(), planRequest.getMinLoadUnstrEpics().orElse(null))
                    .set(plan.maxResourcesPerStory(), planRequest.getMaxResourcesPerStory().orElse(null))
                    .set(plan.assigneeSchedulingLevel(), planRequest.getAssigneeSchedulingLevel().orElse(null))
                    .set(plan.schedulingVerbosity(), SchedulingVerbosity.toOptionalId(planRequest.getSchedulingVerbosity()).orElse(null))
                    .set(plan.hoursPerDay(), planRequest.getHoursPerDay().orElse(null))
                    .set(plan.weekdayConfiguration(), DefaultWeekdayConfiguration.toNullableInteger(planRequest.getWeekdayConfiguration()))
                    .set(plan.commitIssueAssignee(), optionalBoolToInt(planRequest.getCommitIssueAssignee()))
                    .set(plan.unestimatedIssuesOption(), UnestimatedIssuesOption.toOptionalId(planRequest.getUnestimatedIssuesOption()).orElse(null))
                    .set(plan.dependencyMode(), DependencyModeOption.toOptionalId(planRequest.getDependencyModeOption()).orElse(null))
                    .set(plan.timeZone(), planRequest.getTimeZoneId().orElse(null))
                    .set(plan.programId(), planRequest.getProgramId().isPresent() ? planRequest.getProgramId().get() : null)
                    .set(plan.creatorId(), planRequest.getCreatorId().orElse(null))
                    .set(plan.portfolioPlanVersion(), PortfolioPlanVersion.toOptionalId(planRequest.getPortfolioPlanVersion()).orElse(null))
                    .set(plan.createdTimestamp(), Instant.now().getEpochSecond())
                    .set(plan.includeCompletedIssuesFor(), planRequest.getIncludeCompletedIssuesFor().orElse(null))
                    .set(plan.issueInferredDateSelection(),
                            IssueInferredDateSelection.toOptionalId(planRequest.getIssueInferredDateSelection()).orElse(null));

            // Both a null Optional and an empty one skip this block, leaving the three ignore
            // columns out of the statement entirely.
            if (planRequest.getCalculationConfiguration() != null
                    && planRequest.getCalculationConfiguration().isPresent())
            {
                final OnDemandPlanConfiguration config = planRequest.getCalculationConfiguration().get();
                // nullableBoolToInt keeps a null flag inside the configuration as SQL NULL, so a
                // configuration with only ignoreTeams set writes ignoreSprints NULL, ignoreTeams 1
                // or 0, and ignoreReleases NULL.
                insert = insert
                        .set(plan.ignoreSprints(), nullableBoolToInt(config.getIgnoreSprints()))
                        .set(plan.ignoreTeams(), nullableBoolToInt(config.getIgnoreTeams()))
                        .set(plan.ignoreReleases(), nullableBoolToInt(config.getIgnoreReleases()));
            }

            // The baseline start field is stored by its id; a null or empty Optional leaves the
            // column out of the insert.
            if (planRequest.getBaselineStartField() != null && planRequest.getBaselineStartField().isPresent())
            {
                // QueryDSL's set adds to the same clause and returns it, so the result need not be
                // reassigned here, unlike the block above.
                insert.set(plan.baselineStartFieldId(), planRequest.getBaselineStartField().get().getId());
            }

            if (planRequest.getBaselineEndField() != null && planRequest.getBaselineEndField().isPresent())
            {
                insert.set(plan.baselineEndFieldId(), planRequest.getBaselineEndField().get().getId());
            }

            // executeWithKey runs the statement on the given connection and reads the generated
            // key back as a long, which becomes the caller's plan id.
            return databaseProvider.executeWithKey(connection, insert, long.class);
        }
        catch (Exception e)
        {
            throw new PersistenceException(e.getMessage(), e);
        }
    }

    // Opens its own connection and selects only the id column for the given id; true when at least
    // one row comes back.
    @Override
    public boolean planExists(final long planId) throws Exception
    {
        return databaseProvider.run(connection -> {
            final QPlan plan = plans.table(ALIAS);
            final List<Long> planIds = connection.query()
                    .select(plan.id())
                    .from(plan)
                    .where(plan.id().eq(planId))
                    .fetch();

            return !planIds.isEmpty();
        });
    }

    // Reads just the time zone column for one plan on the caller's connection; fetchOne yields
    // null both when no plan matches and when the column is NULL, and either case gives an empty
    // Optional, as does a stored id that TimeZones rejects.
    @Override
    public Optional<TimeZone> getPlanTimezone(ConnectionAdapter connectionAdapter, long id)
    {
        final QPlan plan = plans.table(ALIAS);
        final String planTz = connectionAdapter.query()
                .select(plan.timeZone())
                .from(plan)
                .where(plan.id().eq(id))
                .fetchOne();

        return TimeZones.parseTimeZoneIfValid(Optional.ofNullable(planTz));
    }

    // Convenience overload that opens a connection and delegates to the connection-taking variant.
    @Override
    public Set<Long> getPlanIds() throws Exception
    {
        return databaseProvider.run(connection -> {
            return getPlanIds(connection);
        });
    }

    // Returns the id of every plan row; the HashSet drops any ordering the database returned.
    @Override
    public Set<Long> getPlanIds(final ConnectionAdapter connection)
    {
        final QPlan plan = plans.table(ALIAS);
        final List<Long> planIds = connection.query()
                .select(plan.id())
                .from(plan)
                .fetch();

        return new HashSet<>(planIds);
    }

    // Opens a connection and delegates to the overload below.
    @Override
    public Set<Long> getPlanIds(final Set<Long> candidates) throws Exception
    {
        return databaseProvider.run(connection -> {
            return getPlanIds(candidates, connection);
        });
    }

    // Returns the subset of the candidate ids that exist as plan rows; for candidates {1, 2, 9}
    // with only plans 1 and 2 stored, the result is {1, 2}.
    @Override
    public Set<Long> getPlanIds(final Set<Long> candidates, final ConnectionAdapter connection)
    {
        // An empty candidate set returns at once, so no query with an empty IN list is built.
        if (candidates.isEmpty())
        {
            return Collections.emptySet();
        }

        final QPlan plan = plans.table(ALIAS);
        final List<Long> planIds = connection.query()
                .select(plan.id())
                .from(plan)
                .where(plan.id().in(candidates))
                .fetch();

        return new HashSet<>(planIds);
    }

    // Opens its own connection and collects the ids of plans whose programId column equals the
    // given program.
    @Override
    public Set<Long> getPlanIdsByProgramId(final long programId) throws Exception
    {
        final List<Long> planIds = databaseProvider.run(connection -> {
            final QPlan plan = plans.table(ALIAS);
            return connection.query()
                    .select(plan.id())
                    .from(plan)
                    .where(plan.programId().eq(programId))
                    .fetch();
        });

        return new HashSet<>(planIds);
    }

    // Loads and converts full plan rows for the given ids; an empty id set returns before any
    // connection is opened. Rows that fail conversion are dropped by extractPlansFromTuples, so
    // the result may hold fewer plans than ids.
    @Override
    public Set<Plan> getPlans(final Set<Long> ids) throws Exception
    {
        if (ids.isEmpty())
        {
            return Collections.emptySet();
        }

        return databaseProvider.run(connection -> {
            QPlan plan = plans.table(ALIAS);
            List<Tuple> tuples = connection.query()
                    .select(plan.getPlanColumns())
                    .from(plan)
                    .where(plan.id().in(ids))
                    .fetch();

            return new HashSet<>(extractPlansFromTuples(plan, tuples));
        });
    }

    // Loads every plan in ascending id order; the order survives because extractPlansFromTuples
    // appends to a list, though unconvertible rows are left out.
    @Override
    public List<Plan> getAllPlans() throws Exception {
        LOGGER.debug("Start - fetching all plans.");
        final List<Plan> planList = databaseProvider.run(connection -> {
            final QPlan plan = plans.table(ALIAS);
            final List<Tuple> tuples = connection.query()
                    .select(plan.getPlanColumns())
                    .from(plan)
                    .orderBy(plan.id().asc())
                    .fetch();

            return extractPlansFromTuples(plan, tuples);
        });
        LOGGER.debug("Finished - fetching all plans.");
        return planList;
    }

    // Returns every plan id in ascending order, without reading the other columns.
    @Override
    public List<Long> getAllPlanIds() throws Exception {
        LOGGER.debug("Start - fetching all plan ids.");
        List<Long> planIdSet = databaseProvider.run(connection -> {
            QPlan plan = plans.table(ALIAS);
            return connection.query()
                    .select(plan.id())
                    .from(plan)
                    .orderBy(plan.id().asc())
                    .fetch();
        });
        LOGGER.debug("Finished - fetching all plan ids.");
        return planIdSet;
    }

    // Opens a connection and delegates to the overload that takes one.
    @Override
    public Set<Plan> getPlansByProgramId(final long programId) throws Exception
    {
        return databaseProvider.run(connection -> {
            return getPlansByProgramId(programId, connection);
        });
    }

    // Loads and converts the plans assigned to one program on the caller's connection;
    // unconvertible rows are skipped.
    @Override
    public Set<Plan> getPlansByProgramId(final long programId, final ConnectionAdapter connection)
    {
        final QPlan plan = plans.table(ALIAS);
        final List<Tuple> tuples = connection.query()
                .select(plan.getPlanColumns())
                .from(plan)
                .where(plan.programId().eq(programId))
                .fetch();

        return new HashSet<>(extractPlansFromTuples(plan, tuples));
    }

    // Plans with a NULL programId are the ones not yet assigned to a program; assignPlansToProgram
    // relies on the same condition.
    @Override
    public List<Plan> getPlansWithNoProgram() throws Exception
    {
        return databaseProvider.run(connection -> {
                final QPlan plan = plans.table(ALIAS);
                final List<Tuple> tuples = connection.query()
                        .select(plan.getPlanColumns())
                        .from(plan)
                        .where(plan.programId().isNull())
                        .fetch();

                return extractPlansFromTuples(plan, tuples);
        });
    }

    // Converts each tuple in turn and keeps the input order; a tuple whose conversion throws is
    // logged with its plan id and left out rather than failing the whole read, so one bad row
    // cannot hide the others.
    private List<Plan> extractPlansFromTuples(final QPlan plan, final List<Tuple> tuples)
    {
        final List<Plan> retVal = new ArrayList<>();
        LOGGER.debug("Start - extract plans from tuples.");
        for (Tuple tuple : tuples)
        {
            try
            {
                retVal.add(createPlanFromTuple(tuple, plan));
            }
            catch (Exception e)
            {
                LOGGER.error("Invalid plan stored with ID %s", tuple.get(plan.id()));
                LOGGER.exception(e);
            }
        }
        LOGGER.debug("Finished - extract plans from tuples.");
        return retVal;
    }

    // Writes only the fields the request marks as present: each getter returns an outer Optional
    // that says whether to touch the column, wrapping a holder whose getValue gives the new value.
    // For example, an absent title leaves the column as it is, while a present title whose value
    // is empty sets it to NULL. All failures are rethrown as PersistenceException.
    @Override
    public void updatePlan(final UpdatePlanRequest request, final ConnectionAdapter connection) throws PersistenceException
    {
        try
        {
            final QPlan plan = plans.table(ALIAS);
            // Every set below targets only the row with the request's id; if no such row exists
            // the statement changes nothing and no error is raised.
            final SQLUpdateClause update = connection.query().update(plan)
                    .where(plan.id().eq(request.getId()));

            if (request.getTitle().isPresent())
            {
                update.set(plan.title(), request.getTitle().get().getValue().orElse(null));
            }

            if (request.getPlanningUnit().isPresent())
            {
                // The planning unit has no inner value to clear, so a present entry always writes
                // its numeric id and never NULL.
                update.set(plan.planningUnit(), request.getPlanningUnit().get().getNumericId());
            }

            if (request.getHeuristicThreshold().isPresent())
            {
                update.set(plan.heuristicThreshold(), request.getHeuristicThreshold().get().getValue().orElse(null));
            }

            if (request.getGlobalSprintLength().isPresent())
            {
                update.set(plan.globalSprintLength(), request.getGlobalSprintLength().get().getValue().orElse(null));
            }

            if (request.getDefaultTeamWeeklyCapacity().isPresent())
            {
                update.set(plan.defaultTeamWeeklyCapacity(), request.getDefaultTeamWeeklyCapacity().get().getValue().orElse(null));
            }

            if (request.getGlobalDefaultVelocity().isPresent())
            {
                update.set(plan.globalDefaultVelocity(), request.getGlobalDefaultVelocity().get().getValue().orElse(null));
            }

            // Serialised to JSON the same way insertPlan does, so reads parse both paths alike.
            if (request.getHierarchyLevelToDefaultEstimateMap().isPresent())
            {
                final HierarchyLevelToDefaultEstimateMap map = request.getHierarchyLevelToDefaultEstimateMap().get();
                update.set(plan.hierarchyLevelToDefaultEstimateMap(),
                        GsonHierarchyLevelToDefaultEstimateMap.fromSystemHashMap(map).toJson());
            }

            // The inner value is itself an Optional, so true writes 1, false writes 0 and empty
            // writes NULL.
            if (request.getHasSprintConstraint().isPresent())
            {
                update.set(plan.hasSprintConstraint(), optionalBoolToInt(request.getHasSprintConstraint().get().getValue()));
            }

            if (request.getSyncStartEnabled().isPresent())
            {
                update.set(plan.syncStartEnabled(), optionalBoolToInt(request.getSyncStartEnabled().get().getValue()));
            }

            if (request.getStrictStageDivision().isPresent())
            {
                update.set(plan.strictStageDivision(), optionalBoolToInt(request.getStrictStageDivision().get().getValue()));
            }

            if (request.getMultiScenarioEnabled().isPresent())
            {
                update.set(plan.multiScenarioEnabled(), optionalBoolToInt(request.getMultiScenarioEnabled().get().getValue()));
            }

            if (request.getMinLoadUnstrEpics().isPresent())
            {
                update.set(plan.minLoadUnstrEpics(), request.getMinLoadUnstrEpics().get().getValue().orElse(null));
            }

            if (request.getMaxResourcesPerStory().isPresent())
            {
                update.set(plan.maxResourcesPerStory(), request.getMaxResourcesPerStory().get().getValue().orElse(null));
            }

            if (request.getAssigneeSchedulingLevel().isPresent())
            {
                update.set(plan.assigneeSchedulingLevel(), request.getAssigneeSchedulingLevel().get().getValue().orElse(null));
            }

            if (request.getSchedulingVerbosity().isPresent())
            {
                update.set(plan.schedulingVerbosity(), SchedulingVerbosity.toOptionalId(request.getSchedulingVerbosity().get().getValue()).orElse(null));
            }

            if (request.getHoursPerDay().isPresent())
            {
                update.set(plan.hoursPerDay(), request.getHoursPerDay().get().getValue().orElse(null));
            }

            // The weekday configuration is stored as an integer; toNullableInteger gives null for
            // an empty value, which clears the column.
            if (request.getWeekdayConfiguration().isPresent())
            {
                final Integer weekdayConfigurationInteger = DefaultWeekdayConfiguration.toNullableInteger(
                        request.getWeekdayConfiguration().get().getValue());

                update.set(plan.weekdayConfiguration(), weekdayConfigurationInteger);
            }

            if (request.getCommitIssueAssignee().isPresent())
            {
                update.set(plan.commitIssueAssignee(), optionalBoolToInt(request.getCommitIssueAssignee().get().getValue()));
            }

            if (request.getUnestimatedIssuesOption().isPresent())
            {
                update.set(plan.unestimatedIssuesOption(),
                        UnestimatedIssuesOption.toOptionalId(request.getUnestimatedIssuesOption().get().getValue()).orElse(null));
            }

            if (request.getDependencyModeOption().isPresent())
            {
                update.set(plan.dependencyMode(),
                        DependencyModeOption.toOptionalId(request.getDependencyModeOption().get().getValue()).orElse(null));
            }

            // Stored as the zone's id string; createPlanFromTuple parses it back with
            // TimeZones.parseTimeZoneIfValid.
            if (request.getTimeZone().isPresent())
            {
                update.set(plan.timeZone(), TimeZones.getId(request.getTimeZone().get().getValue()).orElse(null));
            }

            if (request.getProgramId().isPresent())
            {
                update.set(plan.programId(), request.getProgramId().get().getValue().orElse(null));
            }


            // insertPlan does not set the scheduling start and end custom fields; they are written
            // only by this method.
            if (request.getSchedulingStartCustomField().isPresent())
            {
                update.set(plan.schedulingStartCustomField(), request.getSchedulingStartCustomField().get().getValue().orElse(null));
            }

            if (request.getSchedulingEndCustomField().isPresent())
            {
                update.set(plan.schedulingEndCustomField(), request.getSchedulingEndCustomField().get().getValue().orElse(null));
            }

            if (request.getPortfolioPlanVersion().isPresent())
            {
                final Optional<PortfolioPlanVersion> portfolioPlanVersion = request.getPortfolioPlanVersion().get().getValue();
                update.set(plan.portfolioPlanVersion(),  PortfolioPlanVersion.toOptionalId(portfolioPlanVersion).orElse(null));
            }

            if (request.getIncludeCompletedIssuesFor().isPresent())
            {
                update.set(plan.includeCompletedIssuesFor(),  request.getIncludeCompletedIssuesFor().get().getValue().orElse(null));
            }

            // Requires both the outer entry and its configuration to be present. Each flag is then
            // written only when non-null, so a null flag leaves its column unchanged here, whereas
            // insertPlan writes NULL for it.
            if (request.getCalculationConfiguration().isPresent()
                    && request.getCalculationConfiguration().get().getValue().isPresent())
            {
                final Boolean ignoreSprints = request.getCalculationConfiguration().get().getValue().get().getIgnoreSprints();
                if (ignoreSprints != null)
                {
                    update.set(plan.ignoreSprints(), boolToInt(ignoreSprints));
                }

                final Boolean ignoreTeams = request.getCalculationConfiguration().get().getValue().get().getIgnoreTeams();
                if (ignoreTeams != null)
                {
                    update.set(plan.ignoreTeams(), boolToInt(ignoreTeams));
                }

                final Boolean ignoreReleases = request.getCalculationConfiguration().get().getValue().get().getIgnoreReleases();
                if (ignoreReleases != null)
                {
                    update.set(plan.ignoreReleases(), boolToInt(ignoreReleases));
                }
            }

            // An empty selection stores NULL, which createPlanFromTuple reads back as
            // VIEW_SPRINT_DATES_WHEN_DATE_FIELDS_NOT_SET.
            if (request.getIssueInferredDateSelection().isPresent())
            {
                final Optional<IssueInferredDateSelection> issueInferredDateSelection =
                        request.getIssueInferredDateSelection().get().getValue();
                update.set(plan.issueInferredDateSelection(),
                        IssueInferredDateSelection.toOptionalId(issueInferredDateSelection).orElse(null));
            }

            // insertPlan does not set rankAgainstStories; this is the only place it is written.
            if (request.getRankAgainstStories().isPresent())
            {
                update.set(plan.rankAgainstStories(), request.getRankAgainstStories().get().getValue().orElse(null));
            }

            // Unlike most fields, an empty inner value leaves the baseline start column unchanged
            // rather than setting it to NULL.
            if (request.getBaselineStartFieldId().isPresent())
            {
                Optional<String> baselineStartFieldId = request.getBaselineStartFieldId().get().getValue();
                if (baselineStartFieldId.isPresent())
                {
                    update.set(plan.baselineStartFieldId(), baselineStartFieldId.get());
                }
            }

            // Same rule as the start field: only a present id is written.
            if (request.getBaselineEndFieldId().isPresent())
            {
                Optional<String> baselineEndFieldId = request.getBaselineEndFieldId().get().getValue();
                if (baselineEndFieldId.isPresent())
                {
                    update.set(plan.baselineEndFieldId(), baselineEndFieldId.get());
                }
            }

            // When the request marked no field as present the clause has no SET entries, and the
            // statement is skipped rather than executed.
            if (!update.isEmpty())
            {
                update.execute();
            }
        }
        catch (Exception e)
        {
            throw new PersistenceException(e);
        }
    }

    // Loads the plan rows for the ids, then attaches each plan's related data through getDeepPlans
    // on the same connection; the returned set has no defined order.
    @Override
    public Set<DeepPlan> findAll(final Set<Long> ids) throws Exception
    {
        return databaseProvider.run(connection -> {
            final QPlan plan = plans.table(ALIAS);
            final List<Tuple> planTuples = connection.query()
                    .select(plan.getPlanColumns())
                    .from(plan)
                    .where(plan.id().in(ids))
                    .fetch();

            return new HashSet<>(getDeepPlans(connection, plan, planTuples, ids));
        });
    }

    // Batch form of get: each related table is queried once for all ids and the rows are then
    // grouped by plan id, so the number of queries does not grow with the number of plans. With no
    // plan rows it returns an empty list before any related query runs.
    private List<DeepPlan> getDeepPlans(final ConnectionAdapter connection,
                                                final QPlan plan,
                                                final List<Tuple> planTuples,
                                                final Set<Long> ids) throws Exception
    {

        if (planTuples.isEmpty())
        {
            return Collections.emptyList();
        }

        final QIssueSource issueSource = sources.table(SOURCE_ALIAS);
        // The left join from plan means a plan with no sources still yields one row whose source
        // columns are all NULL; transformIssueSources drops those rows.
        final List<Tuple> issueSourceTuples = connection.query()
                .select(issueSource.getColumnsWithoutFk())
                .from(plan)
                .leftJoin(issueSource).on(plan.id().eq(issueSource.plan()))
                .where(plan.id().in(ids))
                .fetch();

        final List<IssueSource> issueSourcesList = transformIssueSources(issueSourceTuples, issueSource);

        // Teams come from PlanTeamPersistence with the id set only, not this connection; they are
        // grouped by plan id later in createDeepPlanFromTuple.
        final List<PlanTeam> planTeams = new ArrayList<>(planTeamPersistence.getPlanTeams(ids));

        final QExcludedVersion excludedVersion = excludedVersions.table(EXCLUDED_VERSION_ALIAS);
        // The plan column is fetched next to the version so the rows can be grouped per plan
        // below.
        final List<Tuple> excludedVersionList = connection.query()
                .select(excludedVersion.version(), excludedVersion.plan())
                .from(excludedVersion)
                .where(excludedVersion.plan().in(ids))
                .fetch();

        // If the feature check below is false these stay plain empty HashMaps, so a per-plan
        // lookup on them gives null instead of an empty list.
        Map<Long, List<Long>> excludedIssueTypeByPlanMap = new HashMap<>();
        Map<Long, List<Long>> excludedStatusByPlanMap = new HashMap<>();
        Map<Long, List<Long>> excludedStatusCategoryByPlanMap = new HashMap<>();
        // Excluded issue types, statuses and status categories are read only when the new plan
        // wizard feature is enabled; otherwise those tables are not queried at all.
        if (environmentFeatureService.isNewPlanWizardEnabled()) {
            final QExcludedIssueType excludedIssueType = excludedIssueTypes.table(EXCLUDED_ISSUE_TYPE_ALIAS);
            final List<Tuple> excludedIssueTypeList = connection.query()
                    .select(excludedIssueType.issueType(), excludedIssueType.plan())
                    .from(excludedIssueType)
                    .where(excludedIssueType.plan().in(ids))
                    .fetch();
            // Groups rows into plan id to list of issue type ids; a plan with no rows gets the
            // shared empty default list from groupBy.
            excludedIssueTypeByPlanMap = this.groupBy(excludedIssueTypeList,
                    input -> input.get(excludedIssueType.plan()),
                    input -> input.get(excludedIssueType.issueType()));

            final QExcludedStatus excludedStatus = excludedStatuses.table(EXCLUDED_STATUS_ALIAS);
            final List<Tuple> excludedStatusList = connection.query()
                    .select(excludedStatus.status(),excludedStatus.plan())
                    .from(excludedStatus)
                    .where(excludedStatus.plan().in(ids))
                    .fetch();
            excludedStatusByPlanMap = this.groupBy(excludedStatusList,
                    input -> input.get(excludedStatus.plan()),
                    input -> input.get(excludedStatus.status()));

            final QExcludedStatusCategory excludedStatusCategory = excludedStatusCategories.table(EXCLUDED_STATUS_CATEGORY_ALIAS);
            final List<Tuple> excludedStatusCategoryList = connection.query()
                    .select(excludedStatusCategory.statusCategory(), excludedStatusCategory.plan())
                    .from(excludedStatusCategory)
                    .where(excludedStatusCategory.plan().in(ids))
                    .fetch();
            excludedStatusCategoryByPlanMap = this.groupBy(excludedStatusCategoryList,
                    input -> input.get(excludedStatusCategory.plan()),
                    input -> input.get(excludedStatusCategory.statusCategory()));
        }

        // Ordered by id so that, after grouping, each plan's date ranges appear in ascending id
        // order.
        final QNonWorkingDays nonWorkingDays = qNonWorkingDaysFactory.table();
        final List<Tuple> nonWorkingDaysTuples = connection.query()
                .select(nonWorkingDays.getAllColumns())
                .from(nonWorkingDays)
                .where(nonWorkingDays.planId().in(ids))
                .orderBy(nonWorkingDays.id().asc())
                .fetch();
        final List<NonWorkingDateRange> nonWorkingDaysList = transformNonWorkingDays(nonWorkingDaysTuples, nonWorkingDays);

        // Grouped here as well so every exclusion reaches createDeepPlanFromTuple in the same
        // plan-id-keyed form.
        final Map<Long, List<Long>> excludedVersionByPlanMap = this.groupBy(excludedVersionList,
                input -> input.get(excludedVersion.plan()),
                input -> input.get(excludedVersion.version()));


        return createDeepPlanFromTuple(planTuples, plan, issueSourcesList, planTeams,
                excludedVersionByPlanMap, excludedIssueTypeByPlanMap,
                excludedStatusByPlanMap, excludedStatusCategoryByPlanMap,
                nonWorkingDaysList);
    }

    // Groups the items themselves by a key, which is the convert step of the overload below set to
    // identity; used for issue sources, plan teams and non-working days.
    private <K, V1> Map<K, List<V1>> groupBy(final List<V1> list, final Function<V1, K> groupBy)
    {
        return this.groupBy(list, groupBy, input -> input);
    }

    // Walks the list once, appending each converted item to the list under its key, so each list
    // keeps input order: items a, b, c with keys 1, 2, 1 give {1: [a, c], 2: [b]}. The result is
    // wrapped so a missing key returns the one empty list passed here, shared by every such lookup
    // and not added to the map.
    private <K, V1, V2> Map<K, List<V2>> groupBy(final List<V1> list,
                                                 final Function<V1, K> groupBy,
                                                 final Function<V1, V2> convert) {
        final Map<K, List<V2>> maps = new HashMap<>();
        for (final V1 item : list) {
            final K key = groupBy.apply(item);
            if (!maps.containsKey(key)) {
                maps.put(key, new ArrayList<>());
            }
            maps.get(key).add(convert.apply(item));
        }
        return DefaultedMap.defaultedMap(maps, new ArrayList<>());
    }

    // Single-plan form of the deep load on its own connection. Returns empty when no plan row
    // matches; otherwise each related query filters on this id alone, so no grouping is needed.
    @Override
    public Optional<DeepPlan> get(final long id) throws Exception
    {
        return databaseProvider.run(connection -> {
            final QPlan plan = plans.table(ALIAS);
            final Tuple planTuple = connection.query()
                    .select(plan.getPlanColumns())
                    .from(plan)
                    .where(plan.id().eq(id))
                    .fetchOne();

            // fetchOne gives null when no plan row matches, and no related tables are queried in
            // that case.
            if (planTuple == null)
            {
                return empty();
            }

            final QIssueSource issueSource = sources.table(SOURCE_ALIAS);
            // As in getDeepPlans, a plan with no sources yields one all-NULL source row, which
            // transformIssueSources filters out.
            final List<Tuple> issueSourceTuples = connection.query()
                    .select(issueSource.getColumnsWithoutFk())
                    .from(plan)
                    .leftJoin(issueSource).on(plan.id().eq(issueSource.plan()))
                    .where(plan.id().eq(id))
                    .fetch();

            final List<IssueSource> issueSources = transformIssueSources(issueSourceTuples, issueSource);

            // Unlike getDeepPlans, teams are fetched with this connection.
            List<PlanTeam> planTeams = new ArrayList<>(planTeamPersistence.getPlanTeams(connection, id));

            final QExcludedVersion excludedVersion = excludedVersions.table(EXCLUDED_VERSION_ALIAS);
            final List<Long> excludedVersionList = connection.query()
                    .select(excludedVersion.version())
                    .from(excludedVersion)
                    .where(excludedVersion.plan().eq(id))
                    .fetch();

            // Start as empty lists, so when the feature is off the deep plan receives empty
            // exclusions rather than null.
            List<Long> excludedIssueTypeList = new ArrayList<>();
            List<Long> excludedStatusList = new ArrayList<>();
            List<Long> excludedStatusCategoryList = new ArrayList<>();

            if (environmentFeatureService.isNewPlanWizardEnabled()) {
                final QExcludedIssueType excludedIssueType = excludedIssueTypes.table(EXCLUDED_ISSUE_TYPE_ALIAS);
                excludedIssueTypeList = connection.query()
                        .select(excludedIssueType.issueType())
                        .from(excludedIssueType)
                        .where(excludedIssueType.plan().eq(id))
                        .fetch();

                final QExcludedStatus excludedStatus = excludedStatuses.table(EXCLUDED_STATUS_ALIAS);
                excludedStatusList = connection.query()
                        .select(excludedStatus.status())
                        .from(excludedStatus)
                        .where(excludedStatus.plan().eq(id))
                        .fetch();

                final QExcludedStatusCategory excludedStatusCategory = excludedStatusCategories.table(EXCLUDED_STATUS_CATEGORY_ALIAS);
                excludedStatusCategoryList = connection.query()
                        .select(excludedStatusCategory.statusCategory())
                        .from(excludedStatusCategory)
                        .where(excludedStatusCategory.plan().eq(id))
                        .fetch();
            }

            // Ordered by id so the plan's date ranges come back in ascending id order.
            final QNonWorkingDays nonWorkingDays = qNonWorkingDaysFactory.table();
            final List<Tuple> nonWorkingDaysTuples = connection.query()
                    .select(nonWorkingDays.getAllColumns())
                    .from(nonWorkingDays)
                    .where(nonWorkingDays.planId().eq(id))
                    .orderBy(nonWorkingDays.id().asc())
                    .fetch();
            final List<NonWorkingDateRange> nonWorkingDaysList = transformNonWorkingDays(nonWorkingDaysTuples, nonWorkingDays);

            // Wraps the single deep plan; conversion errors here propagate to the caller instead
            // of being logged and skipped.
            return of(createDeepPlanFromTuple(planTuple, plan, issueSources, planTeams, excludedVersionList,
                    excludedIssueTypeList, excludedStatusList, excludedStatusCategoryList, nonWorkingDaysList));
        });
    }

    @Override
    public long count() throws Exception
    {
        // fetchCount returns the number of plan rows; the cast unboxes the lambda's result to the
        // long this method returns.
        return (Long) databaseProvider.run(connection -> {
            final QPlan plan = plans.table(ALIAS);

            return connection.query()
                    .select(plan.id())
                    .from(plan)
                    .fetchCount();
        });
    }

    // Counts plans whose creatorId equals the given user key, on the caller's connection.
    @Override
    public long countEntitiesAffectedBy(final ConnectionAdapter connection, final String userKey)
    {
        final QPlan plan = plans.table(ALIAS);
        return connection.query()
                .from(plan)
                .where(plan.creatorId().eq(userKey))
                .fetchCount();
    }

    // Moves creatorId from one user key to another for every matching plan and ignores the number
    // of rows changed.
    @Override
    public void updateEntitiesAffectedBy(final ConnectionAdapter connection,
                                         final String userKey,
                                         final String targetUserKey)
    {
        final QPlan plan = plans.table(ALIAS);
        connection.query()
                .update(plan)
                .where(plan.creatorId().eq(userKey))
                .set(plan.creatorId(), targetUserKey)
                .execute();
    }

    // All-or-nothing assignment: the update runs only when every requested id exists and has no
    // program yet. For ids {1, 2} where plan 2 already has a program, the check query returns {1},
    // the sets differ, and the exception is thrown with nothing updated. An id with no row fails
    // the same way.
    @Override
    public long assignPlansToProgram(final ConnectionAdapter connection,
                                     final Set<Long> planIds,
                                     final long programId) throws PlansAlreadyInProgramException
    {
        final QPlan plan = plans.table(ALIAS);
        // An empty id set returns 0 without querying.
        if (planIds.isEmpty())
        {
            return 0;
        }
        final BooleanExpression planIdsCriteria = plan.id().in(planIds);
        // Collects the requested ids that exist and have a NULL programId.
        final Set<Long> planExistent = new HashSet<>(connection.query()
                .select(plan.id())
                .from(plan)
                .where(planIdsCriteria
                        .and(plan.programId().isNull())
                )
                .fetch());
        // Set equality, so the order in which the database returns ids does not matter.
        if (planIds.equals(planExistent))
        {
            // Returns the number of rows the update changed.
            return connection.query()
                    .update(plan).set(plan.programId(), programId)
                    .where(planIdsCriteria)
                    .execute();
        }
        else
        {
            throw new PlansAlreadyInProgramException();
        }
    }

    // Groups issue sources, teams and non-working days by plan id, then builds one deep plan per
    // plan tuple, in tuple order, from each plan's lookups. Maps produced by groupBy return an
    // empty list for a plan with no rows.
    private List<DeepPlan> createDeepPlanFromTuple(
            final List<Tuple> planTuples,
            final QPlan qPlan,
            final List<IssueSource> issueSources,
            final List<PlanTeam> planTeams,
            final Map<Long, List<Long>> excludedVersionByPlanMap,
            final Map<Long, List<Long>> excludedIssueTypeByPlanMap,
            final Map<Long, List<Long>> excludedStatusByPlanMap,
            final Map<Long, List<Long>> excludedStatusCategoryByPlanMap,
            final List<NonWorkingDateRange> nonWorkingDaysList) throws DataValidationException
    {
        // Each source's plan id is read with get() on its Optional, so every source passed in
        // needs one set.
        Map<Long, List<IssueSource>> issueSourceMap = groupBy(issueSources, issueSource -> issueSource.getPlanId().get());
        Map<Long, List<PlanTeam>> planTeamMap = groupBy(planTeams, PlanTeam::getPlanId);
        Map<Long, List<NonWorkingDateRange>> nonWorkingDaysMap = groupBy(nonWorkingDaysList, NonWorkingDateRange::getPlanId);

        final List<DeepPlan> deepPlans = new LinkedList<>();
        for (Tuple planTuple : planTuples)
        {
            // The plan id keys every lookup below.
            Long planId = planTuple.get(qPlan.id());

            // A lookup on a plain HashMap, such as an exclusion map left unfilled when the feature
            // is off, passes null for that list.
            final DefaultDeepPlan deepPlan = createDeepPlanFromTuple(planTuple, qPlan,
                    issueSourceMap.get(planId),
                    planTeamMap.get(planId),
                    excludedVersionByPlanMap.get(planId),
                    excludedIssueTypeByPlanMap.get(planId),
                    excludedStatusByPlanMap.get(planId),
                    excludedStatusCategoryByPlanMap.get(planId),
                    nonWorkingDaysMap.get(planId));
            deepPlans.add(deepPlan);
        }

        return deepPlans;
    }

    // Converts the plan columns through createPlanFromTuple and combines the result with the
    // related lists into a DefaultDeepPlan; validation failures propagate to the caller.
    private DefaultDeepPlan createDeepPlanFromTuple(
            final Tuple tuple, final QPlan plan,
            final List<IssueSource> issueSources,
            final List<PlanTeam> planTeams,
            final List<Long> excludedVersionList,
            final List<Long> excludedIssueTypeList,
            final List<Long> excludedStatusList,
            final List<Long> excludedStatusCategoryList,
            final List<NonWorkingDateRange> nonWorkingDaysList) throws DataValidationException
    {
        return DefaultDeepPlan.create(
                createPlanFromTuple(tuple, plan),
                issueSources,
                excludedVersionList,
                excludedIssueTypeList,
                excludedStatusList,
                excludedStatusCategoryList,
                planTeams,
                nonWorkingDaysList);
    }

    // Turns joined issue-source rows into DefaultIssueSource objects, keeping row order and
    // reading the plan id from the source's own plan column; a NULL conversion factor becomes an
    // empty Optional.
    private List<IssueSource> transformIssueSources(final List<Tuple> tuples, final QIssueSource issueSource)
            throws DataValidationException
    {
        // Returns early only when every row is a placeholder. With several plans some rows can be
        // null while others are not, and the per-row id check below handles that case.
        if (emptyIssueSourceTuples(tuples, issueSource))
        {
            return Collections.emptyList();
        }

        final List<IssueSource> transformed = new ArrayList<>();
        for (final Tuple tuple : tuples)
        {
            final Long id = tuple.get(issueSource.id());
            // A null id marks a plan the left join matched with no source; with plans 1 and 2
            // where only plan 1 has a source, plan 2's row is skipped here.
            if (id == null)
            {
                continue;
            }

            transformed.add(DefaultIssueSource.create(id,
                    tuple.get(issueSource.query()),
                    tuple.get(issueSource.plan()),
                    tuple.get(issueSource.type()),
                    ofNullable(tuple.get(issueSource.conversionFactor()))
            ));
        }

        return transformed;
    }

    // True for no rows at all and for rows that all come from plans without sources.
    private boolean emptyIssueSourceTuples(final List<Tuple> tuples, final QIssueSource issueSource)
    {
        if (tuples.isEmpty())
        {
            return true;
        }

        // If there are no entries in the join table the id and all other columns in that table will be NULL.
        return tuples.stream().allMatch(tuple -> tuple.get(issueSource.id()) == null);
    }

    // Builds one date range per row in the given order; the row id is wrapped with Optional.of,
    // which throws on null, while a NULL title becomes an empty Optional.
    private List<NonWorkingDateRange> transformNonWorkingDays(final List<Tuple> tuples, final QNonWorkingDays nonWorkingDays)
            throws DataValidationException
    {
        if (tuples.isEmpty())
        {
            return Collections.emptyList();
        }
        final List<NonWorkingDateRange> transformed = new ArrayList<>();
        for (final Tuple tuple : tuples)
        {
            transformed.add(new NonWorkingDateRange(
                    of(tuple.get(nonWorkingDays.id())),
                    tuple.get(nonWorkingDays.planId()),
                    ofNullable(tuple.get(nonWorkingDays.title())),
                    tuple.get(nonWorkingDays.start()),
                    tuple.get(nonWorkingDays.end())
            ));
        }
        return transformed;
    }

    // Converts one plan row into a Plan: NULL columns become empty Optionals, integer flags become
    // Optional booleans, and enums are parsed from stored ids. Any parse or validation failure is
    // thrown, which extractPlansFromTuples turns into a skipped row and the other callers pass on.
    private Plan createPlanFromTuple(final Tuple tuple, final QPlan plan) throws DataValidationException
    {
        // NULL yields an empty weekday configuration; otherwise the integer stored by insertPlan
        // or updatePlan is decoded by fromInteger.
        final Integer weekdayConfigurationInteger = tuple.get(plan.weekdayConfiguration());
        final Optional<WeekdayConfiguration> weekdayConfiguration = weekdayConfigurationInteger == null
                ? empty()
                : of(DefaultWeekdayConfiguration.fromInteger(weekdayConfigurationInteger));

        // The stored JSON is parsed back and later converted to the plain map the builder takes.
        GsonHierarchyLevelToDefaultEstimateMap hierarchyLevelToDefaultEstimateMap = GsonHierarchyLevelToDefaultEstimateMap
                .fromJson(tuple.get(plan.hierarchyLevelToDefaultEstimateMap()));
        // The version is set to Portfolio3 for every row; the stored portfolioPlanVersion column
        // is not read.
        Optional<PortfolioPlanVersion> portfolioPlanVersion = of(Portfolio3);
        Optional<IssueInferredDateSelection> issueInferredDateSelection =
                IssueInferredDateSelection.parseNullable(tuple.get(plan.issueInferredDateSelection()));
        // With the version fixed to Portfolio3 just above, a NULL stored selection always becomes
        // VIEW_SPRINT_DATES_WHEN_DATE_FIELDS_NOT_SET.
        if (!issueInferredDateSelection.isPresent() && Portfolio3.equals(portfolioPlanVersion.orElse(null)))
        {
            issueInferredDateSelection = of(VIEW_SPRINT_DATES_WHEN_DATE_FIELDS_NOT_SET);
        }

        // get configurable baseline field objects
        ConfigurableField baselineStartField = SupportedConfigurableDateFieldParsers.BASELINE_START_PARSER
                .parseNullableBaselineFieldId(tuple.get(plan.baselineStartFieldId()));

        // The end field uses its own parser, matching the start field parsed just above.
        ConfigurableField baselineEndField = SupportedConfigurableDateFieldParsers.BASELINE_END_PARSER
                .parseNullableBaselineFieldId(tuple.get(plan.baselineEndFieldId()));

        // The calculation configuration is always present, though each of its flags may be null
        // when its column is NULL. The baseline fields are wrapped with Optional.of, which throws
        // on null, so each parse above has to yield an object even for a NULL column. The
        // unestimated issues option passes through the feature check below.
        return new DefaultPlan.Builder()
                .setId(tuple.get(plan.id()))
                .setTitle(ofNullable(tuple.get(plan.title())))
                .setPlanningUnit(parse(tuple.get(plan.planningUnit())))
                .setHeuristicThreshold(ofNullable(tuple.get(plan.heuristicThreshold())))
                .setGlobalSprintLength(ofNullable(tuple.get(plan.globalSprintLength())))
                .setDefaultTeamWeeklyCapacity(ofNullable(tuple.get(plan.defaultTeamWeeklyCapacity())))
                .setGlobalDefaultVelocity(ofNullable(tuple.get(plan.globalDefaultVelocity())))
                .setHierarchyLevelToDefaultEstimateMap(hierarchyLevelToDefaultEstimateMap.toSystemHashMap())
                .setHasSprintConstraint(intToOptionalBool(tuple.get(plan.hasSprintConstraint())))
                .setSyncStartEnabled(intToOptionalBool(tuple.get(plan.syncStartEnabled())))
                .setStrictStageDivision(intToOptionalBool(tuple.get(plan.strictStageDivision())))
                .setMultiScenarioEnabled(intToOptionalBool(tuple.get(plan.multiScenarioEnabled())))
                .setMinLoadUnstrEpics(ofNullable(tuple.get(plan.minLoadUnstrEpics())))
                .setMaxResourcesPerStory(ofNullable(tuple.get(plan.maxResourcesPerStory())))
                .setAssigneeSchedulingLevel(ofNullable(tuple.get(plan.assigneeSchedulingLevel())))
                .setSchedulingVerbosity(parseNullable(tuple.get(plan.schedulingVerbosity())))
                .setHoursPerDay(ofNullable(tuple.get(plan.hoursPerDay())))
                .setWeekdayConfiguration(weekdayConfiguration)
                .setCommitIssueAssignee(intToOptionalBool(tuple.get(plan.commitIssueAssignee())))
                .setUnestimatedIssuesOption(getUnestimatedIssuesOption(plan, tuple))
                .setDependencyMode(DependencyModeOption.parse(ofNullable(tuple.get(plan.dependencyMode()))))
                .setTimeZone(TimeZones.parseTimeZoneIfValid(
                        ofNullable(tuple.get(plan.timeZone()))))
                .setProgram(ofNullable(tuple.get(plan.programId())))
                .setCreatorId(ofNullable(tuple.get(plan.creatorId())))
                .setSchedulingStartCustomField(ofNullable(tuple.get(plan.schedulingStartCustomField())))
                .setSchedulingEndCustomField(ofNullable(tuple.get(plan.schedulingEndCustomField())))
                .setPortfolioPlanVersion(portfolioPlanVersion)
                .setIncludeCompletedIssuesFor(ofNullable(tuple.get(plan.includeCompletedIssuesFor())))
                .setCalculationConfiguration(of(new OnDemandPlanConfiguration(
                        intToOptionalBool(tuple.get(plan.ignoreSprints())).orElse(null),
                        intToOptionalBool(tuple.get(plan.ignoreTeams())).orElse(null),
                        intToOptionalBool(tuple.get(plan.ignoreReleases())).orElse(null))))
                .setIssueInferredDateSelection(issueInferredDateSelection)
                .setRankAgainstStories(ofNullable(tuple.get(plan.rankAgainstStories())))
                .setConfigurableBaselineFields(of(baselineStartField), of(baselineEndField))
                .setCreatedTimestamp(ofNullable(tuple.get(plan.createdTimestamp())))
                .build();
    }

    // Maps a stored Custom option to Show while custom scheduling dates are disabled, without
    // changing the row: stored Custom gives Show with the feature off and Custom with it on, and
    // any other value passes through.
    private Optional<UnestimatedIssuesOption> getUnestimatedIssuesOption(QPlan plan, Tuple tuple)
    {
        Optional<UnestimatedIssuesOption> option = UnestimatedIssuesOption.parseNullable(tuple.get(plan.unestimatedIssuesOption()));
        // user has not enabled custom scheduling dates -> default to SHOW unestimated
        if (option.isPresent() && option.get().equals(Custom) && !environmentFeatureService.isCustomSchedulingDatesEnabled())
        {
            option = of(Show);
        }
        return option;
    }

    // Empty gives null, so the column is written as SQL NULL; true gives 1 and false gives 0.
    @Nullable
    private Integer optionalBoolToInt(Optional<Boolean> b)
    {
        return b.isPresent() ? boolToInt(b.get()) : null;
    }

    // Same mapping for a nullable Boolean: null stays null, otherwise 1 or 0.
    @Nullable
    private Integer nullableBoolToInt(final Boolean b)
    {
        return b != null ? boolToInt(b) : null;
    }

    // Integer form used for boolean columns: 1 for true, 0 for false.
    private int boolToInt(boolean b)
    {
        return b ? 1 : 0;
    }

    // Reverses the integer encoding: null gives empty, 0 gives false, and any other value, such as
    // 1 or 2, gives true.
    private Optional<Boolean> intToOptionalBool(@Nullable Integer i)
    {
        if (i == null)
        {
            return empty();
        }
        else if (i == 0)
        {
            return of(false);
        }
        return of(true);
    }
}
