/*
 * Provides the plan service layer: it reads plans with or without permission filtering, creates,
 * updates and deletes plans, switches multi-scenario mode, and lists the versions and date fields
 * a plan can use. Creation, update, restructure and the multi-scenario changes run inside
 * transactionHandler.inDatabaseTransaction, whose registry runs each step on a shared connection
 * so the steps commit or roll back together. Permission-aware reads ask PlanPermissionService
 * about VIEW and EDIT, then drop plans that fail or mark them read-only; the
 * WithoutPermissionChecks variants go straight to PlanPersistence. updatePlan checks baseline date
 * fields before its transaction opens, then clears derived scheduling data that a new version or
 * planning unit makes stale.
 */
package com.atlassian.rm.jpo.core.plan;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.basics.validation.RequestValidationException;
import com.atlassian.rm.common.core.CollectionUtils;
import com.atlassian.rm.common.core.NullableField;
import com.atlassian.rm.common.core.paginate.PaginateUtility;
import com.atlassian.rm.common.env.EnvironmentServiceException;
import com.atlassian.rm.common.env.issues.CollectionIssueProperty;
import com.atlassian.rm.common.env.issues.EnvironmentIssuePropertyService;
import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.transaction.TransactionHandler;
import com.atlassian.rm.jpo.api.permissions.data.Permission;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.core.common.RelatedEntityNotAvailableException;
import com.atlassian.rm.jpo.core.configuration.ConfigurationService;
import com.atlassian.rm.jpo.core.hierarchy.HierarchyConfigurationService;
import com.atlassian.rm.jpo.core.hierarchy.data.HierarchyConfiguration;
import com.atlassian.rm.jpo.core.issue.CalculationAccessService;
import com.atlassian.rm.jpo.core.issuesource.IssueSourcePersistence;
import com.atlassian.rm.jpo.core.issuesource.context.IssueSourceContextService;
import com.atlassian.rm.jpo.core.issuetypes.ExcludedIssueTypePersistence;
import com.atlassian.rm.jpo.core.permissions.PlanPermissionService;
import com.atlassian.rm.jpo.core.permissions.data.PermissionAssignment;
import com.atlassian.rm.jpo.core.plan.data.ConfigurableField;
import com.atlassian.rm.jpo.core.plan.data.DeepPlan;
import com.atlassian.rm.jpo.core.plan.data.DefaultProgramPlan;
import com.atlassian.rm.jpo.core.plan.data.FieldType;
import com.atlassian.rm.jpo.core.plan.data.Plan;
import com.atlassian.rm.jpo.core.plan.data.ProgramPlan;
import com.atlassian.rm.jpo.core.plan.jobs.PlanCreationJobExecutor;
import com.atlassian.rm.jpo.core.plan.jobs.PlanRestructureJobExecutor;
import com.atlassian.rm.jpo.core.plancustomfield.PlanCustomFieldPersistence;
import com.atlassian.rm.jpo.core.plancustomfield.data.PlanCustomField;
import com.atlassian.rm.jpo.core.plancustomfield.data.PlanCustomFieldRequest;
import com.atlassian.rm.jpo.core.plannedcapacity.PlannedCapacityPersistence;
import com.atlassian.rm.jpo.core.planteam.PlanTeamPersistence;
import com.atlassian.rm.jpo.core.planteam.data.CreatePlanTeamRequest;
import com.atlassian.rm.jpo.core.planteam.data.PlanTeamDescription;
import com.atlassian.rm.jpo.core.planteam.global.PlanTeamHandlerFactory;
import com.atlassian.rm.jpo.core.program.PlanPermissionDeniedException;
import com.atlassian.rm.jpo.core.program.ProgramPersistence;
import com.atlassian.rm.jpo.core.program.data.Program;
import com.atlassian.rm.jpo.core.scenario.ScenarioPersistence;
import com.atlassian.rm.jpo.core.scenario.UpdateScenarioRequest;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.ScenarioPlannedCapacityPersistence;
import com.atlassian.rm.jpo.core.scheduling.sql.QueryDslSolutionStorePersistence;
import com.atlassian.rm.jpo.core.scheduling.sql.SolutionStorePersistence;
import com.atlassian.rm.jpo.core.status.ExcludedStatusPersistence;
import com.atlassian.rm.jpo.core.statuscategory.ExcludedStatusCategoryPersistence;
import com.atlassian.rm.jpo.core.team.suggestion.TeamSuggestionService;
import com.atlassian.rm.jpo.core.version.ExcludedVersionPersistence;
import com.atlassian.rm.jpo.core.version.VersionRetrievalService;
import com.atlassian.rm.jpo.core.version.data.OrderKeyAwareVersion;
import com.atlassian.rm.jpo.env.customfields.CustomField;
import com.atlassian.rm.jpo.env.customfields.EnvironmentCustomFieldService;
import com.atlassian.rm.jpo.env.customfields.SupportedCustomFieldType;
import com.atlassian.rm.jpo.env.features.EnvironmentFeatureService;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.IssueSearchService;
import com.google.common.base.Functions;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Default implementation of PlanService
 */
@Component (value = "com.atlassian.rm.jpo.core.plan.DefaultPlanService")
public final class DefaultPlanService implements PlanService
{
    // Logs non-fatal problems: failed issue-property cleanup after a delete, and empty results
    // when listing configurable date fields.
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultPlanService.class);

    // Main store for plan rows; used for reads, inserts and the plan-row updates made by
    // updatePlan and the multi-scenario methods.
    private final PlanPersistence planPersistence;
    private final PlanDeletePersistence planDeletePersistence;
    private final IssueSourcePersistence issueSourcePersistence;
    private final PlanTeamPersistence planTeamPersistence;
    private final ExcludedVersionPersistence excludedVersionPersistence;
    private final ExcludedIssueTypePersistence excludedIssueTypePersistence;
    private final ExcludedStatusPersistence excludedStatusPersistence;
    private final ExcludedStatusCategoryPersistence excludedStatusCategoryPersistence;
    private final ScenarioPersistence scenarioPersistence;
    private final PlanCustomFieldPersistence planCustomFieldPersistence;
    private final PlannedCapacityPersistence plannedCapacityPersistence;
    private final ScenarioPlannedCapacityPersistence scenarioPlannedCapacityPersistence;
    // Supplies the registry step that records the excluded issues of a newly created plan.
    private final PlanExcludeIssuesHandlerFactory planExcludeIssuesHandlerFactory;
    // Builds the registry step that turns team requests into plan team descriptions, given the map
    // from issue source reference to stored id.
    private final PlanTeamHandlerFactory planTeamHandlerFactory;
    // Creates the transactional action that restructurePlan runs.
    private final RestructurePlanActionFactory restructurePlanActionFactory;
    private final IssueSearchService issueSearchService;
    private final EnvironmentIssuePropertyService environmentIssuePropertyService;
    private final EnvironmentCustomFieldService environmentCustomFieldService;
    private final TransactionHandler transactionHandler;
    private final ClassicPlanPersistence classicPlanPersistence;
    private final TeamSuggestionService teamSuggestionService;
    private final PlanPermissionService planPermissionService;
    private final PlanCreationJobExecutor planCreationJobExecutor;
    private final PlanRestructureJobExecutor planRestructureJobExecutor;
    private final ProgramPersistence programPersistence;
    private final HierarchyConfigurationService hierarchyConfigurationService;
    private final IssueSourceContextService issueSourceContextService;
    private final VersionRetrievalService versionRetrievalService;
    private final ConfigurationService configurationService;
    // Declared as the interface, but the constructor fills it with the QueryDSL implementation;
    // updatePlan clears per-scenario solutions through it.
    private final SolutionStorePersistence solutionStorePersistence;
    // Holds cached calculations per plan and scenario; it is cleared together with the solution
    // store when the plan version changes.
    private final CalculationAccessService calculationAccessService;
    // Feature switch read by createPlan; only when the new plan wizard is on do team
    // auto-generation and the excluded issue type, status and status category settings take
    // effect.
    private final EnvironmentFeatureService environmentFeatureService;

    // Spring injects every collaborator; all fields are final and set once here, so the service
    // holds no mutable state of its own.
    @Autowired
    public DefaultPlanService(final PlanPersistence planPersistence,
                              final PlanDeletePersistence planDeletePersistence,
                              final IssueSourcePersistence issueSourcePersistence,
                              final PlanTeamPersistence planTeamPersistence,
                              final ExcludedVersionPersistence excludedVersionPersistence,
                              final ExcludedIssueTypePersistence excludedIssueTypePersistence,
                              final ExcludedStatusPersistence excludedStatusPersistence,
                              final ExcludedStatusCategoryPersistence excludedStatusCategoryPersistence,
                              final ScenarioPersistence scenarioPersistence,
                              final PlanExcludeIssuesHandlerFactory planExcludeIssuesHandlerFactory,
                              final PlanTeamHandlerFactory planTeamHandlerFactory,
                              final RestructurePlanActionFactory restructurePlanActionFactory,
                              final IssueSearchService issueSearchService,
                              final EnvironmentIssuePropertyService environmentIssuePropertyService,
                              final EnvironmentCustomFieldService environmentCustomFieldService,
                              final TransactionHandler transactionHandler,
                              final ClassicPlanPersistence classicPlanPersistence,
                              final PlanPermissionService planPermissionService,
                              final TeamSuggestionService teamSuggestionService,
                              final PlanCreationJobExecutor planCreationJobExecutor,
                              final PlanRestructureJobExecutor planRestructureJobExecutor,
                              final ProgramPersistence programPersistence,
                              final HierarchyConfigurationService hierarchyConfigurationService,
                              final IssueSourceContextService issueSourceContextService,
                              final VersionRetrievalService versionRetrievalService,
                              final ConfigurationService configurationService,
                              final QueryDslSolutionStorePersistence solutionStorePersistence,
                              final CalculationAccessService calculationAccessService,
                              final PlanCustomFieldPersistence planCustomFieldPersistence,
                              final PlannedCapacityPersistence plannedCapacityPersistence,
                              final ScenarioPlannedCapacityPersistence scenarioPlannedCapacityPersistence,
                              final EnvironmentFeatureService environmentFeatureService)
    {
        this.planPersistence = planPersistence;
        this.planDeletePersistence = planDeletePersistence;
        this.issueSourcePersistence = issueSourcePersistence;
        this.planTeamPersistence = planTeamPersistence;
        this.excludedVersionPersistence = excludedVersionPersistence;
        this.excludedIssueTypePersistence = excludedIssueTypePersistence;
        this.excludedStatusPersistence = excludedStatusPersistence;
        this.excludedStatusCategoryPersistence = excludedStatusCategoryPersistence;
        this.scenarioPersistence = scenarioPersistence;
        this.planExcludeIssuesHandlerFactory = planExcludeIssuesHandlerFactory;
        this.planTeamHandlerFactory = planTeamHandlerFactory;
        this.restructurePlanActionFactory = restructurePlanActionFactory;
        this.issueSearchService = issueSearchService;
        this.environmentIssuePropertyService = environmentIssuePropertyService;
        this.environmentCustomFieldService = environmentCustomFieldService;
        this.transactionHandler = transactionHandler;
        this.classicPlanPersistence = classicPlanPersistence;
        this.planPermissionService = planPermissionService;
        this.teamSuggestionService = teamSuggestionService;
        this.planCreationJobExecutor = planCreationJobExecutor;
        this.planRestructureJobExecutor = planRestructureJobExecutor;
        this.programPersistence = programPersistence;
        this.hierarchyConfigurationService = hierarchyConfigurationService;
        this.issueSourceContextService = issueSourceContextService;
        this.versionRetrievalService = versionRetrievalService;
        this.configurationService = configurationService;
        this.solutionStorePersistence = solutionStorePersistence;
        this.calculationAccessService = calculationAccessService;
        this.planCustomFieldPersistence = planCustomFieldPersistence;
        this.plannedCapacityPersistence = plannedCapacityPersistence;
        this.scenarioPlannedCapacityPersistence = scenarioPlannedCapacityPersistence;
        this.environmentFeatureService = environmentFeatureService;
    }

    /**
     * Retrieve set of all plans belonging to the given program
     *
     * @param programId of the program plans from
     * @return list of plans for the retrieved program
     */
    @Override
    public Set<Plan> getPlansByProgramId(final Long programId) throws Exception
    {
        // Returns every plan of the program with no permission filtering; getProgramPlans is the
        // permission-aware counterpart.
        return planPersistence.getPlansByProgramId(programId);
    }

    /*
     * Get all plans for given programId. If the user does not have EDIT permission in plan, they will have
     * view-only access in the UI.
     *
     * Same functionality as in getPlansByProgramId, but with permission.
     */
    @Override
    public Set<ProgramPlan> getProgramPlans(final long programId, final IssueQueryFilter filter) throws Exception
    {
        // Plans are loaded once and then filtered in memory against two bulk permission lookups,
        // rather than one permission call per plan.
        Set<Plan> plans = planPersistence.getPlansByProgramId(programId);

        // Ids are extracted once so both permission lookups query the same collection.
        Collection<Long> planIds = CollectionUtils.getIdsOfCollection(plans);
        // EDIT and VIEW are looked up separately so a plan can still be returned, as read-only,
        // when only VIEW is granted.
        Set<Long> editablePlanIds = planPermissionService.filterIdentifiersByPermissions(planIds, Collections.singletonList(Permission.EDIT));

        Set<Long> viewablePlanIds = planPermissionService.filterIdentifiersByPermissions(planIds, Collections.singletonList(Permission.VIEW));

        // Results go into a HashSet, so their order is not defined.
        Set<ProgramPlan> programPlans = new HashSet<>();
        for (Plan plan : plans)
        {
            boolean hasViewPermission = viewablePlanIds.contains(plan.getId());
            boolean hasEditPermission = editablePlanIds.contains(plan.getId());
            // An absent plan-id filter admits every plan; a present one keeps only the listed ids,
            // and an empty list then admits none.
            boolean isContainedInFilter = filter.getPlanIds().isPresent() ? (filter.getPlanIds().get()).contains(plan.getId()) : true;

            // Example: plans 1, 2 and 3, EDIT on 1, VIEW on 1 and 2, filter {2, 3}. Plan 1 is
            // dropped by the filter, plan 3 for lacking permission, and plan 2 is returned with
            // readOnly true.
            if ((hasEditPermission || hasViewPermission) && isContainedInFilter)
            {
                // Copies the summary fields into a ProgramPlan; readOnly is the only value
                // computed here, and it is true whenever EDIT is missing.
                programPlans.add(new DefaultProgramPlan.Builder()
                        .setId(plan.getId())
                        .setProgramId(plan.getProgramId())
                        .setTitle(plan.getTitle())
                        .setReadOnly(!hasEditPermission)
                        .setPortfolioPlanVersion(plan.getPortfolioPlanVersion())
                        .setBaselineStartField(plan.getBaselineStartField())
                        .setBaselineEndField(plan.getBaselineEndField())
                        .setPlanningUnit(plan.getPlanningUnit())
                        .setCreatedTimestamp(plan.getCreatedTimestamp())
                        .build());
            }
        }

        return programPlans;
    }

    /**
     * Create a plan with the given data
     *
     * @param request data to create the plan
     * @return id of the new plan
     */
    @Override
    public long createPlan(final CreatePlanRequest request) throws Exception
    {
        if (environmentFeatureService.isNewPlanWizardEnabled() && request.isAutoGenerateTeams() &&
            request.getCreatePlanTeamRequests().isPresent())
        {
            throw new IllegalArgumentException("Cannot provide both autoGenerateTeams and planTeamRequests");
        }

        // Every step below runs in one database transaction, so a failure in any of them leaves no
        // partial plan behind; the value returned is the new plan id.
        return transactionHandler.inDatabaseTransaction(registry -> {
            // The plan row is inserted first because every later step needs its generated id.
            long planId = registry.run(connection -> planPersistence.insertPlan(request, connection));
            // The returned map links each issue source reference in the request to the id it was
            // stored under; the team handler uses it to resolve teams that refer to those sources.
            Map<Long, Long> referenceToId = registry.run(connection -> issueSourcePersistence.addIssueSourcesTransactional(
                    request.getIssueSourceDescriptions(), planId, connection));

            List<CreatePlanTeamRequest> createPlanTeamRequests;
            // Teams come either from suggestions derived from the issue sources and planning unit,
            // or from the request's own list, which defaults to none.
            if (environmentFeatureService.isNewPlanWizardEnabled() && request.isAutoGenerateTeams())
            {
                createPlanTeamRequests = teamSuggestionService.createPlanTeamRequestsFromIssueSources(
                        request.getIssueSourceDescriptions(),
                        request.getPlanningUnit());
            }
            else
            {
                createPlanTeamRequests = request.getCreatePlanTeamRequests().orElse(Collections.emptyList());
            }

            // Team descriptions are built as a registry step, so any lookups they need share the
            // transaction; they are persisted against the plan right after.
            final List<PlanTeamDescription> planTeamDescriptions = registry.run(planTeamHandlerFactory.createHandler(referenceToId, createPlanTeamRequests));
            registry.run(connection -> {
                planTeamPersistence.addPlanTeams(planTeamDescriptions, planId, connection);
                excludedVersionPersistence.addExcludedVersions(request.getExcludedVersions(), planId, connection);
                // Excluded issue types, statuses and status categories are stored only when the
                // wizard feature is on and the request supplies them; otherwise those request
                // values are ignored.
                if (environmentFeatureService.isNewPlanWizardEnabled())
                {
                    if (request.getExcludedIssueTypes().isPresent())
                    {
                        excludedIssueTypePersistence.setExcludedIssueTypes(request.getExcludedIssueTypes().get(), planId, connection);
                    }
                    if (request.getExcludedStatuses().isPresent())
                    {
                        excludedStatusPersistence.setExcludedStatuses(request.getExcludedStatuses().get(), planId, connection);
                    }
                    if (request.getExcludedStatusCategories().isPresent())
                    {
                        excludedStatusCategoryPersistence.setExcludedStatusCategories(request.getExcludedStatusCategories().get(),
                                planId, connection);
                    }
                }
            });
            // Excluded issues are handled by their own registry step, after the teams and version
            // exclusions are written.
            registry.run(planExcludeIssuesHandlerFactory.createExcludeHandler(planId, request.getExcludedIssues()));

            // Each permission assignment is registered through the same registry, so permissions
            // commit or roll back with the plan.
            if (request.getPermissions().isPresent())
            {
                for (PermissionAssignment assignment : request.getPermissions().get())
                {
                    planPermissionService.establishPermission(registry, planId, assignment);
                }
            }

            // Checked last. An absent program id counts as existing. If a given program is not
            // found, the plan is kept and its program assignment is cleared through updatePlan,
            // instead of the creation failing.
            registry.run(connection -> {
                if (!checkProgramExists(request.getProgramId(), connection))
                {
                    // The outer Optional marks the program field as changed and the empty
                    // NullableField clears it; a cleared program passes updatePlan's program
                    // check.
                    updatePlan(new UpdatePlanRequest.Builder().setId(planId).setProgramId(Optional.of(NullableField.empty())).build());
                }
            });

            return planId;
        });
    }

    /**
     * Create a plan asynchronously with the given data
     *
     * @param request request to create the plan
     * @return id of the plan creation job
     */
    @Override
    public String createPlanAsync(final CreatePlanRequest request) throws Exception
    {
        // Hands the request to the job executor and returns its job id, not a plan id; the plan is
        // created outside this call.
        return planCreationJobExecutor.execute(request);
    }

    // Shared by the checked and unchecked getters. With checking on, the check uses VIEW and EDIT,
    // and a failure throws PlanPermissionDeniedException instead of returning empty, so callers
    // can tell a denied plan from a missing one.
    private Optional<DeepPlan> getPlan(final long id, boolean checkPermissions) throws Exception
    {
        if (checkPermissions && !planPermissionService.checkPermissions(id, Arrays.asList(Permission.VIEW, Permission.EDIT)))
        {
            throw new PlanPermissionDeniedException("Permission denied");
        }

        return planPersistence.get(id);
    }

    /**
     * Retrieve plan by id
     *
     * @param id id of the plan
     * @return an optional containing the plan if found, empty otherwise
     */
    @Override
    public Optional<DeepPlan> getPlan(final long id) throws Exception
    {
        // Permission-checked lookup: it throws when access is denied and returns empty when the
        // plan does not exist.
        return getPlan(id, true);
    }

    /**
     * Retrieve the deep plan with given id without using permissions. Use with care
     *
     * @param id id of the plan
     * @return an optional containing the plan if found, empty otherwise
     */
    @Override
    public Optional<DeepPlan> getDeepPlanWithoutPermissionChecks(final long id) throws Exception
    {
        // Same lookup with the permission step skipped.
        return getPlan(id, false);
    }

    /**
     * Retrieve the plan with given id without using permissions. Use with care
     *
     * @param id id of the plan
     * @return an optional containing the plan if found, empty otherwise
     */
    @Override
    public Optional<Plan> getPlanWithoutPermissionChecks(final long id) throws Exception
    {
        // Uses the bulk query with a single id; an empty result means no such plan, otherwise the
        // first element is returned.
        Set<Plan> plans = planPersistence.getPlans(Collections.singleton(id));
        if (plans.isEmpty())
        {
            return Optional.empty();
        }
        else
        {
            return Optional.of(plans.iterator().next());
        }

    }

    /**
     * Retrieve ids for all plans
     *
     * @return a set of ids
     */
    @Override
    public Set<Long> getAllPlanIds() throws Exception
    {
        // Copied into a new HashSet so the caller gets a set rather than the list from
        // persistence.
        return new HashSet<>(planPersistence.getAllPlanIds());
    }

    /**
     * Retrieve ids for all plans user can view
     *
     * @return a set of viewable ids
     */
    private Set<Long> getAllViewablePlanIds() throws Exception
    {
        // Loads every plan id and narrows it to those passing the permission check; findAll(page,
        // size) and count build on this.
        List<Long> planIds = planPersistence.getAllPlanIds();
        return getViewablePlanIds(new HashSet<>(planIds));
    }

    /**
     * Returns a set of plan ids user can view
     *
     * @param ids a set of plan ids
     * @return set of ids that can be viewed
     */
    private Set<Long> getViewablePlanIds(Set<Long> ids)
    {
        List<Permission> requiredPermissions = Arrays.asList(Permission.VIEW, Permission.EDIT);
        // The service answers with a boolean per id, and only ids mapped to true are kept.
        // Example: {4→true, 9→false} yields {4}.
        Map<Long, Boolean> permissions = planPermissionService.checkPermissions(ids, requiredPermissions);
        return permissions.entrySet().stream()
                .filter(Map.Entry::getValue)
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
    }

    /**
     * This checks whether a plan exists
     *
     * @param id of the plan
     * @return if the plan with a certain id exists
     */
    @Override
    public boolean exists(long id) throws Exception
    {
        // Delegates with ignorePermissionCheck false, so this overload does check permissions.
        return exists(id, false);
    }

    /**
     * This checks whether a plan exists
     *
     * @param id                    of the plan
     * @param ignorePermissionCheck whether the permission check is skipped
     * @return if the plan with a certain id exists
     */
    @Override
    public boolean exists(long id, boolean ignorePermissionCheck) throws Exception
    {
        // The short-circuit order matters. When the check is ignored, no permission call is made.
        // When permission is denied, the database is not queried, so a plan the user cannot see
        // reports false as if it did not exist.
        boolean permission = ignorePermissionCheck
                || planPermissionService.checkPermissions(id, Arrays.asList(Permission.VIEW, Permission.EDIT));
        return  permission && planPersistence.planExists(id);
    }

    /**
     * This checks whether multiple plans exist
     *
     * @param ids ids of plans to check existence of
     * @return ids of the plans a user can see that exist
     */
    @Override
    public Set<Long> exists(Set<Long> ids) throws Exception
    {
        // Ids are narrowed to viewable ones first, and existence is then checked only for those.
        Set<Long> viableIds = getViewablePlanIds(ids);

        // Returns early so persistence is never asked about an empty id set.
        if (viableIds.isEmpty())
        {
            return Collections.emptySet();
        }
        return planPersistence.getPlanIds(viableIds);
    }


    /**
     * Bulk retrieve plans by ids
     *
     * @param ids ids of plans to retrieve
     * @return plans with ids
     */
    @Override
    public Set<DeepPlan> findAll(Set<Long> ids) throws Exception
    {
        // Ids the user cannot view are dropped without error, so the result may hold fewer plans
        // than requested.
        Set<Long> viewablePlanIds = getViewablePlanIds(ids);
        return planPersistence.findAll(viewablePlanIds);
    }

    /**
     * Bulk retrieve plans by ids without using permission, use with care
     *
     * @param ids ids of plans to retrieve
     * @return plans with ids
     */
    @Override
    public Set<DeepPlan> findAllWithoutPermissionChecks(Set<Long> ids) throws Exception
    {
        // No filtering: every requested id that exists is loaded.
        return planPersistence.findAll(ids);
    }

    /**
     * Update plan
     *
     * @param request update request
     * @throws Exception thrown when plan cannot be updated
     */
    @Override
    public void updatePlan(final UpdatePlanRequest request) throws Exception
    {
        // Validation runs before the transaction. When only one baseline field is changing, it
        // reads the stored plan with permission checks.
        validateRequest(request);
        transactionHandler.inDatabaseTransaction(registry -> registry.run(connection -> {
            // An absent program field or an explicit null counts as valid; only a program id that
            // names no stored program aborts the update.
            if (!checkProgramExistsOnUpdate(request.getProgramId(), connection))
            {
                throw new RelatedEntityNotAvailableException("Cannot assign plan to non-existent program");
            }
            else if (request.getPortfolioPlanVersion().isPresent())
            {
                // A new portfolio plan version makes stored solutions and cached calculations
                // obsolete, so both are cleared for every scenario of the plan before the row is
                // updated.
                final Set<Long> scenarioIds = scenarioPersistence.getAllScenarioIdsForPlan(connection, request.getId());
                for (Long scenario : scenarioIds)
                {
                    solutionStorePersistence.clear(request.getId(), Optional.of(scenario), connection);
                    calculationAccessService.clearCalculationCache(request.getId(), Optional.of(scenario));
                }
            }

            // Applies the field changes; the steps after it bring dependent tables in line with
            // the new values.
            planPersistence.updatePlan(request, connection);
            // Ids of custom fields already linked to the plan, used to avoid inserting a duplicate
            // link.
            final Set<Long> customFieldIds = planCustomFieldPersistence.getCustomFieldsForPlan(connection, request.getId()).stream()
                    .map(PlanCustomField::getCustomFieldId)
                    .collect(Collectors.toSet());

            // Baseline fields that name a custom field must also be linked to the plan; standard
            // fields never produce an entry.
            List<Long> configurableDateFieldsThatAreNotInThePlan =
                    identifyConfigurableDateFieldsThatAreNotInThePlan(request.getBaselineStartFieldId(), request.getBaselineEndFieldId(),
                            customFieldIds);
            for (Long customFieldId : configurableDateFieldsThatAreNotInThePlan)
            {
                // Each missing custom baseline field is linked with the third argument false.
                planCustomFieldPersistence.insert(connection, new PlanCustomFieldRequest(request.getId(), customFieldId, false));
            }

            // A new planning unit invalidates planned capacities expressed in the old unit:
            // plan-level capacity is deleted and the capacity changes of every scenario are
            // reverted.
            if (request.getPlanningUnit().isPresent())
            {
                plannedCapacityPersistence.delete(connection, request.getId());
                Set<Long> scenarioIds = scenarioPersistence.getAllScenarioIdsForPlan(connection, request.getId());
                // Reverting needs the plan's scenario ids, which are read again here because the
                // earlier read only happens when the version changes.
                scenarioPlannedCapacityPersistence.revert(connection, request.getId(), scenarioIds);
            }
        }));
    }

    /**
     * Identifies the configurable date fields that aren't yet stored in the database
     *
     * @param startDateField      the start date field
     * @param endDateField        the end date field
     * @param planCustomFieldIds  the ids already stored in the database
     * @return the configurable plan custom fields
     */
    private List<Long> identifyConfigurableDateFieldsThatAreNotInThePlan(
            final Optional<NullableField<String>> startDateField,
            final Optional<NullableField<String>> endDateField,
            final Set<Long> planCustomFieldIds) throws DataValidationException
    {
        // Each side yields a custom field key only when the request sets it to a custom field; the
        // Optionals keep both sides in a fixed two-element list.
        final List<Optional<Long>> configurableDates = Arrays.asList(
                getCustomDateFieldId(startDateField, SupportedConfigurableDateFieldParsers.BASELINE_START_PARSER),
                getCustomDateFieldId(endDateField, SupportedConfigurableDateFieldParsers.BASELINE_END_PARSER));
        // Example: start parses to custom key 10001, end to a standard field, and the plan already
        // links {20002}, giving [10001]. If the plan already links 10001, the result is empty.
        return configurableDates.stream()
                .filter(fieldId -> fieldId.isPresent() && !planCustomFieldIds.contains(fieldId.get()))
                .map(Optional::get)
                .toList();
    }

    // Returns the custom field key of a baseline field set in the request. It is empty when the
    // field is untouched, cleared, or parses to a non-custom type; parse errors propagate as
    // DataValidationException.
    private Optional<Long> getCustomDateFieldId(final Optional<NullableField<String>> baselineDateField,
                                                final ConfigurableDateFieldParser baselineFieldParser)
            throws DataValidationException
    {
        if (baselineDateField.isPresent())
        {
            final Optional<String> optFieldId = baselineDateField.get().getValue();
            if (optFieldId.isPresent())
            {
                final ConfigurableField configurableField = baselineFieldParser.parseBaselineFieldId(optFieldId.get());
                if (configurableField.getType() == FieldType.Custom)
                {
                    return Optional.of(configurableField.getKey());
                }
            }
        }
        return Optional.empty();
    }

    // Start and end baseline fields may not name the same field. When both change, they are
    // compared to each other; when only one changes, it is compared to the plan's stored opposite
    // field. Clearing a field yields empty here, so a cleared field is never checked.
    private void validateRequest(UpdatePlanRequest request) throws RequestValidationException
    {
        final Optional<String> baselineStartFieldId = validateBaselineFieldId(request.getBaselineStartFieldId(),
                (id) -> SupportedConfigurableDateFieldParsers.BASELINE_START_PARSER.parseBaselineFieldId(id));
        final Optional<String> baselineEndFieldId = validateBaselineFieldId(request.getBaselineEndFieldId(),
                (id) -> SupportedConfigurableDateFieldParsers.BASELINE_END_PARSER.parseBaselineFieldId(id));

        if (baselineStartFieldId.isPresent() && baselineEndFieldId.isPresent())
        {
            // Example: a request that sets both start and end to the same id throws here without
            // reading the plan.
            if (baselineStartFieldId.get().equals(baselineEndFieldId.get()))
            {
                throw new RequestValidationException("Baseline start and end field IDs must be different '"
                        + baselineStartFieldId.get() + "'");
            }
        }
        else if (baselineStartFieldId.isPresent() || baselineEndFieldId.isPresent())
        {
            // The stored plan is loaded only when exactly one field changes, since only that case
            // needs its current values.
            DeepPlan plan = getValidPlan(request.getId());
            // Example: the plan's end field is X and the request sets start to X. The new start
            // would duplicate the end, so the update is refused.
            if (isFieldValueInUse(baselineStartFieldId, plan.getBaselineEndField()))
            {
                throw new RequestValidationException("Proposed baseline start field is already is use as the baseline end field: "
                        + baselineStartFieldId.get());
            }

            if (isFieldValueInUse(baselineEndFieldId, plan.getBaselineStartField()))
            {
                throw new RequestValidationException("Proposed baseline end field is already is use as the baseline start field: "
                        + baselineEndFieldId.get());
            }
        }
    }

    // True only when the plan has the field configured and its id equals the proposed id; an empty
    // proposal compares against null and so never matches.
    private boolean isFieldValueInUse(Optional<String> fieldId, Optional<ConfigurableField> planConfigurableField)
    {
        return planConfigurableField.isPresent() && planConfigurableField.get().getId().equals(fieldId.orElse(null));
    }

    // Turns every failure into RequestValidationException. A lookup error, including permission
    // denial from getPlan, becomes "Error retrieving plan", and a missing plan becomes "Invalid
    // plan ID".
    private DeepPlan getValidPlan(long planId) throws RequestValidationException
    {
        Optional<DeepPlan> plan;

        try
        {
            plan = getPlan(planId);
        }
        catch (Exception e)
        {
            throw new RequestValidationException("Error retrieving plan: " + planId);
        }

        if (plan.isEmpty())
        {
            throw new RequestValidationException("Invalid plan ID: " + planId);
        }

        return plan.get();
    }

    // Parses the proposed field id and, for a custom field, requires the environment to know it.
    // Returns the raw id when one is proposed, and empty both when the field is absent from the
    // request and when it is set to null.
    private Optional<String> validateBaselineFieldId(Optional<NullableField<String>> field, ConfigurableDateFieldIdParser parser)
            throws RequestValidationException
    {
        String fieldId = null;
        if (field.isPresent())
        {
            Optional<String> baselineFieldId = field.get().getValue();

            if (baselineFieldId.isPresent())
            {
                try
                {
                    // Assigned before parsing, so the returned Optional holds the id exactly as
                    // supplied rather than a parsed form.
                    fieldId = baselineFieldId.get();
                    ConfigurableField configurableField = parser.parse(fieldId);

                    if (configurableField.getType() == FieldType.Custom)
                    {
                        // Only custom fields need an environment lookup; standard fields are
                        // accepted once they parse.
                        List<CustomField> customFields = environmentCustomFieldService
                                .getCustomFields(Lists.newArrayList(configurableField.getKey()));

                        if (customFields.isEmpty())
                        {
                            throw new RequestValidationException("No matching custom field for ID: " + configurableField.getKey());
                        }
                    }
                }
                catch (DataValidationException e)
                {
                    // Parse failures are rewrapped so callers see a single request-validation
                    // exception type.
                    throw new RequestValidationException(e);
                }
            }
        }

        return Optional.ofNullable(fieldId);
    }

    /**
     * Delete plan
     *
     * @param id of the plan to delete
     */
    @Override
    public boolean deletePlan(final long id) throws Exception
    {
        // Excluded issue ids are collected before the delete runs, so the cleanup loop works from
        // the set as it stood while the plan existed.
        Set<Long> excludedIssueIds = issueSearchService.getExcludedIssueIds(id);

        // When the delete reports nothing removed, no cleanup happens and false is returned.
        if (planDeletePersistence.delete(id))
        {
            try
            {
                for (Long issueId : excludedIssueIds)
                {
                    // Each issue is cleaned up separately; a failure on one is logged and the loop
                    // continues with the rest.
                    try
                    {
                        environmentIssuePropertyService.remove(issueId,
                                id,
                                CollectionIssueProperty.EXCLUDE_FROM_PLAN);
                    }
                    catch (EnvironmentServiceException e)
                    {
                        LOGGER.warn("Exception while trying to unignore plan '{}' from issue property field of issue '{}'.",
                                id,
                                issueId,
                                e);
                    }
                }
            }
            catch (Exception e)
            {
                // Any other failure in the loop is only logged; the plan is already gone, so the
                // method still returns true.
                LOGGER.warn("Exception while trying to cleanup issue property 'ignore-plan' for plan '{}'.",
                        id,
                        e);
            }

            return true;
        }

        return false;
    }

    /**
     * Restructure plan
     *
     * @param request request for restructure plan
     */
    @Override
    public void restructurePlan(RestructurePlanRequest request) throws Exception
    {
        // The factory builds the whole restructure action, which then runs in one transaction.
        transactionHandler.inDatabaseTransaction(restructurePlanActionFactory.create(request));
    }

    /**
     * Restructure plan asynchronously
     *
     * @param request request for restructure plan
     * @return string of job id
     */
    @Override
    public String restructurePlanAsync(RestructurePlanRequest request) throws Exception
    {
        // Returns the executor's job id; the restructure itself happens outside this call.
        return planRestructureJobExecutor.execute(request);
    }

    /**
     * Disable multi scenario on a plan
     *
     * @param planId          plan id
     * @param scenarioToKeepId id of the scenario to become default
     */
    @Override
    public boolean disableMultiScenario(final long planId, final long scenarioToKeepId) throws Exception
    {
        // Wraps the private overload so scenario deletion, the scenario reset and the plan flag
        // change commit together.
        return transactionHandler.inDatabaseTransaction(registry -> registry.run(connection -> disableMultiScenario(connection, planId, scenarioToKeepId)));
    }

    /**
     * Function that enables multi-scenario mode on portfolios. Also renames the new default scenario.
     *
     * @param request enable multi-scenario properties
     */
    @Override
    public void enableMultiScenario(EnableMultiScenarioRequest request) throws Exception
    {
        // Built outside the transaction; setting the multi-scenario flag to true is the only plan
        // change.
        final UpdatePlanRequest updatePlanRequest = new UpdatePlanRequest.Builder()
                .setId(request.getPlanId())
                .setMultiScenarioEnabled(Optional.of(NullableField.withValue(true)))
                .build();

        // Renames and recolours the scenario that becomes the default; the third value is left
        // unchanged.
        final UpdateScenarioRequest updateScenarioRequest = UpdateScenarioRequest.create(
                request.getScenarioId(),
                Optional.of(request.getTitle()),
                Optional.empty(),
                Optional.of(request.getColor()));


        // The plan flag and the scenario update are written directly through persistence in one
        // transaction, without updatePlan's validation and cache clearing.
        transactionHandler.inDatabaseTransaction(registry -> registry.run(connection -> {
            planPersistence.updatePlan(updatePlanRequest, connection);
            scenarioPersistence.update(connection, updateScenarioRequest);
        }));
    }

    // Removes every scenario except the kept one, resets the kept one's title, color and third
    // field to empty, then turns the plan flag off. It always returns true; failures surface as
    // exceptions that roll back the transaction.
    private Boolean disableMultiScenario(ConnectionAdapter connection, final long planId, final long scenarioToKeepId) throws Exception
    {
        Set<Long> scenarios = scenarioPersistence.getAllScenarioIdsForPlan(connection, planId);
        for (final Long scenarioId : scenarios)
        {
            // scenarioToKeepId is a primitive long, so the boxed id is unboxed and compared by
            // value, not by reference. If the kept id is not among the plan's scenarios, all of
            // them are deleted.
            if (scenarioToKeepId != scenarioId)
            {
                scenarioPersistence.delete(scenarioId, connection);
            }
        }

        // Clears the values enableMultiScenario set, so the remaining scenario no longer carries a
        // custom title or color.
        final UpdateScenarioRequest resetScenarioRequest = UpdateScenarioRequest.create(
                scenarioToKeepId,
                Optional.of(NullableField.empty()),
                Optional.of(NullableField.empty()),
                Optional.of(NullableField.empty()));
        scenarioPersistence.update(connection, resetScenarioRequest);

        final UpdatePlanRequest planRequest = new UpdatePlanRequest.Builder()
                .setId(planId)
                .setMultiScenarioEnabled(Optional.of(NullableField.withValue(false)))
                .build();
        planPersistence.updatePlan(planRequest, connection);
        return true;
    }

    /**
     * Checks if any classic plans exist
     *
     * @return true if any classic plans exist
     */
    @Override
    public boolean hasClassicPlans() throws Exception
    {
        // The classic-plan query runs through the registry inside a transaction.
        return transactionHandler.inDatabaseTransaction(registry -> registry.run(classicPlanPersistence::hasClassicPlans));
    }

    /**
     * Get versions that are used by a portfolio plan
     *
     * @param planId the plan id
     * @return version info
     */
    @Override
    public Set<OrderKeyAwareVersion> getPlanVersions(final Long planId) throws Exception
    {
        // Goes through the permission-checked getter, so a denied plan throws
        // PlanPermissionDeniedException while a missing one throws IllegalArgumentException.
        Optional<DeepPlan> plan = getPlan(planId);
        if (plan.isEmpty())
        {
            throw new IllegalArgumentException("Plan Id doesn't exist:" + planId);
        }
        // Caps the number of projects considered when collecting versions, using 100 when the
        // configuration sets no limit.
        final long limit = configurationService.get().getProjectLimit().orElse(100L);
        List<Long> versionsLong = issueSourceContextService.getVersionIdsForIssueSources(Optional.empty(),
                plan.get().getIssueSources(), Optional.of(limit), false);

        // The version service takes string ids, so the numeric ids are converted and deduplicated.
        // Example: [5, 7, 5] becomes {"5", "7"}.
        Set<String> versionsString = new HashSet<>(Collections2.transform(versionsLong, Functions.toStringFunction()));
        return versionRetrievalService.getVersions(versionsString, Optional.of(planId), Optional.empty());
    }

    /**
     * Return paginated list of all viewable plans filtered by id
     *
     * @param page current page
     * @param size page size
     * @return collection of plans from page instance
     * @throws Exception
     */
    @Override
    public Collection<DeepPlan> findAll(int page, int size) throws Exception
    {
        // Pagination runs over ids the user can view, so pages never include hidden plans and
        // their total matches count().
        Set<Long> allViewablePlanIds = getAllViewablePlanIds();
        List<Long> planIdList = new ArrayList<>(allViewablePlanIds);
        // Sorting gives a fixed order, since set iteration order is undefined; without it, the
        // same page could return different plans across calls.
        Collections.sort(planIdList);
        final List<Long> deepSearchable = PaginateUtility.paginateStartCountAtOne(planIdList, page, size);
        // The page slice is loaded through findAll(Set), which checks permissions again for those
        // ids.
        return findAll(new HashSet(deepSearchable));
    }

    /**
     * Get the count of all viewable plans
     *
     * @return count
     * @throws Exception
     */
    @Override
    public long count() throws Exception
    {
        // Counts viewable plans by loading all ids and filtering them, not through a counting
        // query.
        return getAllViewablePlanIds().size();
    }

    // Used at creation. An absent program id means no program, which is valid; otherwise the
    // program must be stored.
    private boolean checkProgramExists(final Optional<Long> programId, ConnectionAdapter connection) throws Exception
    {
        if (programId.isEmpty())
        {
            return true;
        }
        final Optional<Program> program = programPersistence.getById(connection, programId.get());
        return program.isPresent();
    }

    // Used at update. The outer Optional says whether the program changes, and the inner field
    // says whether it is set or cleared. Both unchanged and cleared pass; only a named program is
    // looked up.
    private boolean checkProgramExistsOnUpdate(final Optional<NullableField<Long>> programId, ConnectionAdapter connection) throws Exception
    {
        if (programId.isEmpty() || programId.get().isEmpty())
        {
            return true;
        }
        final Optional<Program> program = programPersistence.getById(connection, programId.get().getValue().get());
        return program.isPresent();
    }

    /**
     * Get all available configurable date fields from a plan by id
     *
     * @param id the plan id
     * @return a list of custom configurable date fields
     */
    @Override
    public List<CustomField> getAvailableConfigurableDateFields(final long id) throws Exception
    {
        // Lists date-picker custom fields usable as configurable baseline dates for the plan,
        // without any permission check. Each step that finds nothing logs why and returns the
        // empty list early.
        List<CustomField> availableFields = new ArrayList<>();
        Optional<DeepPlan> plan = planPersistence.get(id);
        if (plan.isEmpty())
        {
            LOGGER.warn("Invalid plan ID: {}", id);
            return availableFields;
        }

        ImmutableList<IssueSource> issueSources = plan.get().getIssueSources();
        // Project ids come from the issue sources without a fallback; when none resolve, no fields
        // can apply.
        Optional<Set<Long>> projectIds = issueSourceContextService.getProjectIdsForIssueSourcesWithoutFallback(issueSources, false);
        if (projectIds.isEmpty())
        {
            LOGGER.warn("No projects found for plan ID: {}", id);
            return availableFields;
        }

        // Issue type ids are gathered from every level of the enriched hierarchy into one list,
        // which may repeat ids.
        HierarchyConfiguration hierarchyConfiguration = hierarchyConfigurationService.getEnrichedHierarchy();
        List<String> issueTypeIds = new ArrayList<>();
        hierarchyConfiguration.getLevels()
                .forEach(level -> issueTypeIds.addAll(level.getIssueTypeIds()));

        if (issueTypeIds.isEmpty())
        {
            LOGGER.warn("No issue types found for hierarchy");
            return availableFields;
        }

        // Asks for the custom fields available in those projects and issue types, keeping only
        // those whose type key matches the date picker.
        availableFields = environmentCustomFieldService.getAvailableCustomFields(projectIds.get(), issueTypeIds).stream()
                .filter(field -> field.getCustomFieldType()
                        .getKey()
                        .equals(SupportedCustomFieldType.DATEPICKER.getKey()))
                .toList();

        // An empty result is only logged at debug level and is still returned.
        if (availableFields.isEmpty())
        {
            LOGGER.debug("No available custom fields");
        }

        return availableFields;
    }
}
