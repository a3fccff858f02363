/*
 * Recreates exported plans through the plan service, one plan at a time, and records how old ids
 * map to the newly created ones. For each plan, importData gathers its permission assignments and
 * builds a create request. The request carries the plan settings, its issue source descriptions,
 * and only those plan teams whose team id appears in the caller's team mapping. After creation it
 * reads back the new plan's issue sources and pairs them with the exported ones by value and type.
 * A failure on one plan is audited and logged and the loop goes on to the next plan.
 */
package com.atlassian.rm.jp.core.importexport.importers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.PermissionData;
import com.atlassian.rm.jp.core.importexport.data.PlanExportData;
import com.atlassian.rm.jpo.api.permissions.data.Permission;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceType;
import com.atlassian.rm.jpo.core.issuesource.IssueSourceService;
import com.atlassian.rm.jpo.core.permissions.data.PermissionAssignment;
import com.atlassian.rm.jpo.core.plan.CreatePlanRequest;
import com.atlassian.rm.jpo.core.plan.CreatePlanRequestBuilder;
import com.atlassian.rm.jpo.core.plan.PlanService;
import com.atlassian.rm.jpo.core.plan.data.DeepPlan;
import com.atlassian.rm.jpo.core.planteam.data.CreatePlanTeamRequest;
import com.atlassian.rm.jpo.core.planteam.data.DeepPlanTeam;
import com.atlassian.rm.jpo.core.planteam.data.PlanTeam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Handler for PlanData imports.
 */
@Component("com.atlassian.rm.jp.core.importexport.importers.PlanImportService")
public class PlanImportService
{
    private static final Logger log = LoggerFactory.getLogger(PlanImportService.class);


    private final PlanService planService;
    private final IssueSourceService issueSourceService;

    private final ImportExportAuditHelper auditHelper;


    @Autowired
    public PlanImportService(final PlanService planService,
        final IssueSourceService issueSourceService, final ImportExportAuditHelper auditHelper)
    {
        this.planService = planService;
        this.issueSourceService = issueSourceService;

        this.auditHelper = auditHelper;
    }

    /**
     * Deep imports the provided data.
     *
     * @param planExportData contains data on all plans of interest.
     * @param teamIdMapping map of (old exported team id -> created team id).
     * @param planIdMapping once completed, will be populated with a map of (old plan id -> created plan id).
     * @param issueSourceIdMapping once completed, will be populated with a map of (old issue source id -> created issue source id)
     */
    public void importData(final PlanExportData planExportData,
        final Map<Long, Long> teamIdMapping, final Map<Long, Long> planIdMapping, final Map<Long, Long> issueSourceIdMapping)
    {
        // A null export or a null plan list means there is nothing to import, and all three
        // mappings are left untouched.
        if (planExportData == null || planExportData.plans() == null)
        {
            return;
        }

        for (DeepPlan plan : planExportData.plans())
        {
            try
            {
                // Null here means the export holds no permissions for this plan; createPlanRequest
                // wraps it with Optional.ofNullable, so the request then carries an empty
                // permissions value.
                List<PermissionAssignment> permissions = getPlanPermissions(plan, planExportData.planPermissions());
                long id = planService.createPlan(createPlanRequest(plan, teamIdMapping, permissions));
                // The mapping is written only after createPlan returns, so a plan that failed to
                // be created has no entry, and looking up its old id gives null.
                planIdMapping.put(plan.getId(), id);

                // This inner try keeps an issue source mapping failure away from the outer catch.
                // Otherwise a plan that was already created would be audited as a failed import
                // and left with a partial source mapping.
                try
                {
                    buildIssueSourceIdMapping(plan, id, issueSourceIdMapping);
                }
                catch (Exception e)
                {
                    log.warn("Failed to build issue source ID mapping for plan {}. Some saved view filters may not be transformed correctly.", id, e);
                }
            }
            catch (Exception e)
            {
                // The failure is audited under the exported plan id, because no new id exists when
                // creation itself failed.
                logPlanImportError(plan.getId());
                log.error("Error while importing plan {}. Skipping", plan.getId(), e);
            }
        }
    }

    @Nullable
    private List<PermissionAssignment> getPlanPermissions(final DeepPlan plan, final Map<Long, List<PermissionData>> allPlanPermissions)
    {
        // A missing map, an empty map or no entry for this plan all yield null. An entry that is
        // present, even if its list is empty, yields a list.
        if (allPlanPermissions == null || allPlanPermissions.isEmpty() || !allPlanPermissions.containsKey(plan.getId()))
        {
            return null;
        }
        // Each PermissionData expands into one assignment per integer value it holds, and all of
        // them share that data's holder. For example, a holder with two values produces two
        // assignments. Permission.fromIntValue converts each value, and any exception it raises
        // fails the whole plan in importData.
        return allPlanPermissions.get(plan.getId()).stream()
                .flatMap(permissionData -> permissionData.getPermissions().stream().map(permissionValue ->
                        new PermissionAssignment(
                                permissionData.getPermissionHolder(), Permission.fromIntValue(permissionValue))
                ))
                .toList();
    }

    /**
     * Copies the exported plan's settings one to one into a CreatePlanRequestBuilder, but always
     * sets the program id to empty. It declares DataValidationException; importData catches that
     * per plan, so an invalid plan is skipped and the remaining plans still import.
     */
    private static CreatePlanRequest createPlanRequest(DeepPlan plan, Map<Long, Long> teamIdMapping,
                                                       List<PermissionAssignment> permissions) throws DataValidationException
    {
        CreatePlanRequestBuilder builder = CreatePlanRequestBuilder.builder();

        builder
                .setTitle(plan.getTitle())
                .setPlanningUnit(plan.getPlanningUnit())
                .setHeuristicThreshold(plan.getHeuristicThreshold())
                .setGlobalSprintLength(plan.getGlobalSprintLength())
                .setDefaultTeamWeeklyCapacity(plan.getDefaultTeamWeeklyCapacity())
                .setGlobalDefaultVelocity(plan.getGlobalDefaultVelocity())
                .setHierarchyLevelToDefaultEstimateMap(plan.getHierarchyLevelToDefaultEstimateMap())
                .setHasSprintConstraint(plan.getHasSprintConstraint())
                .setSyncStartEnabled(plan.getSyncStartEnabled())
                .setStrictStageDivision(plan.getStrictStageDivision())
                .setMultiScenarioEnabled(plan.getMultiScenarioEnabled())
                .setMinLoadUnstrEpics(plan.getMinLoadUnstrEpics())
                .setMaxResourcesPerStory(plan.getMaxResourcesPerStory())
                .setAssingeeSchedulingLevel(plan.getAssigneeSchedulingLevel())
                .setSchedulingVerbosity(plan.getSchedulingVerbosity())
                .setHoursPerDay(plan.getHoursPerDay())
                .setWeekdayConfiguration(plan.getWeekdayConfiguration())
                .setCommitIssueAssignee(plan.getCommitIssueAssignee())
                .setUnestimatedIssuesOption(plan.getUnestimatedIssuesOption())
                .setDependencyMode(plan.getDependencyModeOption())
                .setTimeZone(plan.getTimeZone())
                .setProgramId(Optional.empty())
                .setCreatorId(plan.getCreatorId())
                .setPortfolioPlanVersion(plan.getPortfolioPlanVersion())
                .setIncludeCompletedIssuesFor(plan.getIncludeCompletedIssuesFor())
                .setCalculationConfiguration(plan.getCalculationConfiguration())
                .setIssueInferredDateSelection(plan.getIssueInferredDateSelection())
                .setBaselineStartField(plan.getBaselineStartField())
                .setBaselineEndField(plan.getBaselineEndField())
                .setPermissions(Optional.ofNullable(permissions));

        // source descriptions
        final Map<Long, IssueSourceDescription> sourceDescriptions = new HashMap<>();
        // Sources are keyed by their exported ids, so if two sources share an id only the last one
        // is kept.
        for (final IssueSource issueSource : plan.getIssueSources())
        {
            sourceDescriptions.put(issueSource.getId(), issueSource);
        }
        builder.setSourceDescriptions(sourceDescriptions);

        // teams
        List<CreatePlanTeamRequest> planTeamRequests = plan.getPlanTeams().stream()
            .map(team -> createPlanTeamRequest(team, teamIdMapping))
            .filter(Objects::nonNull)
            .toList();

        // Teams with no mapping, or whose request failed to build, were filtered out as nulls. The
        // list can therefore be shorter than the plan's teams, or empty, but it is never absent.
        builder.setPlanTeamRequests(Optional.of(planTeamRequests));

        // validation fields
        builder
            .setExcludedVersions(plan.getExcludedVersions())
            .setExcludedIssues(new ArrayList<>())
            .setExcludedIssueTypes(Optional.of(plan.getExcludedIssueTypes()))
            .setExcludedStatuses(Optional.of(plan.getExcludedStatuses()))
            .setExcludedStatusCategories(Optional.of(plan.getExcludedStatusCategories()));

        // Excluded issues are not carried over and are replaced by an empty list. Excluded
        // versions, issue types, statuses and status categories are copied from the export.
        return builder.build();
    }

    /**
     * Builds a request that links one exported plan team to its newly created team, or returns
     * null to tell the caller to skip that team. It is static and public and reads no service
     * state, so it depends only on its two arguments.
     */
    @Nullable
    public static CreatePlanTeamRequest createPlanTeamRequest(PlanTeam planTeam, Map<Long, Long> teamIdMapping)
    {
        // Team id mapping not found: the plan team is skipped
        if (!teamIdMapping.containsKey(planTeam.getTeamId()))
        {
            return null;
        }

        // A plain PlanTeam has no title or avatar, so both stay empty unless the team is a
        // DeepPlanTeam.
        Optional<String> title = Optional.empty();
        Optional<String> avatarUrl = Optional.empty();

        if (planTeam instanceof DeepPlanTeam deepPlanTeam)
        {
            title = Optional.of(deepPlanTeam.getTitle());
            avatarUrl = deepPlanTeam.getAvatarUrl();
        }

        try
        {
            // The exported team id is swapped for the created team's id from the mapping. The
            // containsKey check above guarantees the key is present. Any exception raised while
            // building the request, including one from Optional.of on a null value, ends in the
            // catch below and the team is skipped.
            return CreatePlanTeamRequest.createRequest(
                Optional.of(teamIdMapping.get(planTeam.getTeamId())),
                title,
                avatarUrl,
                planTeam.getSchedulingMode(),
                planTeam.getVelocity(),
                planTeam.getWeeklyHours(),
                planTeam.getIterationLength(),
                planTeam.getIssueSource(),
                Optional.of(planTeam.getExcludedSprints())
            );
        }
        catch (Exception e)
        {
            // Unlike a plan failure this is only logged and not audited, and the plan is still
            // created, just without this team.
            log.error("Error while importing plan team {}. Skipping.", planTeam.getId(), e);

            return null;
        }
    }


    /**
     * Takes the imported plan data and the new plan ID and builds a mapping from the old issue source IDs to the new issue source IDs.
     * This is necessary so applications importing may use this map in order to transform fields with savedview filter values.
     *
     * @param oldPlan - the exported plan that is being imported
     * @param newPlanId - the new ID of the plan that has been imported
     * @param issueSourceIdMapping - the mapping of old issue source IDs to new issue source IDs, this parameter will be populated
     */
    private void buildIssueSourceIdMapping(final DeepPlan oldPlan, final long newPlanId, final Map<Long, Long> issueSourceIdMapping) throws Exception
    {
        // The old sources come from the export and the new ones come from the plan service after
        // creation. The mapping therefore reflects only the sources that were actually created for
        // the new plan.
        List<IssueSource> oldIssueSources = oldPlan.getIssueSources();
        List<IssueSource> newIssueSources = issueSourceService.getIssueSourcesByPlanId(newPlanId);
        // old and new issue sources are matched on both their value and their type

        for (IssueSource oldIssueSource : oldIssueSources)
        {
            String oldValue = oldIssueSource.getValue();
            IssueSourceType oldType = oldIssueSource.getType();

            // find matching issue source
            Optional<IssueSource> matchingNewIssueSource = newIssueSources.stream()
                .filter(newIssueSource -> newIssueSource.getValue().equals(oldValue) &&  newIssueSource.getType().equals(oldType))
                .findFirst();

            // When several new sources share the same value and type, the first one in list order
            // wins. Two old sources with equal value and type would then both map to the same new
            // id.
            if (matchingNewIssueSource.isPresent())
            {
                issueSourceIdMapping.put(oldIssueSource.getId(), matchingNewIssueSource.get().getId());
            }
            else
            {
                // An unmatched source gets no entry at all rather than a null one, so callers must
                // handle a missing key.
                log.warn(
                    "Could not find matching issue source for old issue source ID {} with value={}, type={}. Skipping mapping.",
                    oldIssueSource.getId(),
                    oldValue,
                    oldType
                );
            }
        }
    }

    /**
     * Records an audit error that identifies the plan by its exported id.
     */
    private void logPlanImportError(final Long planId)
    {
        String auditSummaryKey = "rm.jpo.audit.event.import.error.plan.title";
        AuditAttribute planIdAttribute =
            AuditAttribute.fromI18nKeys("rm.jpo.audit.event.attribute.source.plan.id", planId.toString()).build();

        auditHelper.logImportObjectError(auditSummaryKey, List.of(planIdAttribute));
    }


}
