/*
 * Turns a request to query issues for a plan, and optionally one of its scenarios, into an
 * IssueQueryPreparationResult. The scenario and plan-id entry points load the plan and work out
 * which version ids are excluded. They then delegate to the list-based analyse, which filters the
 * issue sources, gathers extra Lucene indices, resolves the included version and theme keys, and
 * builds the IssueQuery. The class keeps no state between calls beyond its injected services, so
 * each call reads fresh data from them.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue;

import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.issue.IssueAnnotation;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.configuration.ConfigurationService;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.core.issue.querying.IssueQueryBuilder;
import com.atlassian.rm.jpo.core.issuesource.context.IssueSourceContextService;
import com.atlassian.rm.jpo.core.plan.PlanPersistence;
import com.atlassian.rm.jpo.core.plan.data.DeepPlan;
import com.atlassian.rm.jpo.core.plantheme.PlanThemePersistence;
import com.atlassian.rm.jpo.core.scenario.theme.ScenarioThemePersistence;
import com.atlassian.rm.jpo.core.version.ExcludedVersionService;
import com.atlassian.rm.jpo.core.version.VersionService;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.calculation.CalculationIndexService;
import com.atlassian.rm.jpo.issueloading.lucene.issue.calculation.ProcessedSchedulingSolution;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndex;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.VersionedIssueIndex;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.enrichment.EnrichmentIndexService;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.query.QueryIndexAndPermissionConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.scenario.ScenarioIndexService;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.data.IssueSourceFilters;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Analyses an issue query request and provides the additional components that will be necessary to be created after this
 * point
 */
@Component(IssueQueryAnalyser.SPRING_BEAN_NAME)
public class IssueQueryAnalyser
{
    static final String SPRING_BEAN_NAME = "com.atlassian.rm.jpo.issueloading.lucene.issue.IssueQueryAnalyser";
    private static final Log LOGGER = Log.with(IssueQueryAnalyser.class);

    private final DatabaseProvider databaseProvider;
    private final PlanPersistence planPersistence;
    private final PlanThemePersistence planThemePersistence;
    private final ScenarioThemePersistence scenarioThemePersistence;
    private final IssueSourceContextService issueSourceContextService;
    private final ScenarioIndexService scenarioIndexService;
    private final EnrichmentIndexService enrichmentIndexService;
    private final CalculationIndexService calculationIndexService;
    private final VersionService versionService;
    private final ExcludedVersionService excludedVersionService;
    private final ConfigurationService configurationService;

    @Autowired
    public IssueQueryAnalyser(
            final DatabaseProvider databaseProvider,
            final PlanPersistence planPersistence,
            final PlanThemePersistence planThemePersistence,
            final ScenarioThemePersistence scenarioThemePersistence,
            final IssueSourceContextService issueSourceContextService,
            final ScenarioIndexService scenarioIndexService,
            final EnrichmentIndexService enrichmentIndexService,
            final CalculationIndexService calculationIndexService,
            final VersionService versionService,
            final ExcludedVersionService excludedVersionService,
            final ConfigurationService configurationService)
    {
        this.databaseProvider = databaseProvider;
        this.planPersistence = planPersistence;
        this.planThemePersistence = planThemePersistence;
        this.scenarioThemePersistence = scenarioThemePersistence;
        this.issueSourceContextService = issueSourceContextService;
        this.scenarioIndexService = scenarioIndexService;
        this.enrichmentIndexService = enrichmentIndexService;
        this.calculationIndexService = calculationIndexService;
        this.versionService = versionService;
        this.excludedVersionService = excludedVersionService;
        this.configurationService = configurationService;
    }

    /**
     * Entry point for callers holding a Scenario object: with no scenario the answer is empty and
     * nothing is loaded. Otherwise it forwards the scenario's plan id and scenario id, and the
     * result can still be empty if that plan is not found.
     */
    Optional<IssueQueryPreparationResult> analyse(
            final Optional<Scenario> scenario,
            final LuceneIssueQueryDataConfiguration dataConfiguration,
            final IssueQueryFilter filter,
            final QueryIndexAndPermissionConfiguration indexAndPermissionConfiguration,
            final Optional<Map<String, List<IssueAnnotation>>> issueAnnotations
    ) throws Exception
    {
        if (scenario.isPresent())
        {
            final long planId = scenario.get().getPlanId();
            final long scenarioId = scenario.get().getScenarioId();
            return analyse(planId, Optional.of(scenarioId), dataConfiguration, filter, indexAndPermissionConfiguration, issueAnnotations);
        }
        else
        {
            return Optional.empty();
        }
    }

    /**
     * Loads the plan and returns empty when the id is unknown, so callers can tell a missing plan
     * from an empty query. When includeAllVersions is set, no versions are excluded. Otherwise the
     * plan's excluded versions are used, widened by the scenario's own exclusions only when
     * scenario data is requested and a scenario id is given. For example, plan excludes {1, 2} and
     * scenario excludes {2, 3}, which gives {1, 2, 3}.
     */
    Optional<IssueQueryPreparationResult> analyse(
            final long planId,
            final Optional<Long> scenarioId,
            final LuceneIssueQueryDataConfiguration dataConfiguration,
            final IssueQueryFilter filter,
            final QueryIndexAndPermissionConfiguration indexAndPermissionConfiguration,
            final Optional<Map<String, List<IssueAnnotation>>> issueAnnotations
    ) throws Exception
    {
        final Optional<DeepPlan> plan = planPersistence.get(planId);
        if (!plan.isPresent())
        {
            return Optional.empty();
        }
        final ImmutableList<IssueSource> issueSources = plan.get().getIssueSources();
        final Set<Long> excludedVersions;
        if (dataConfiguration.getIncludeAllVersions())
        {
            excludedVersions = new HashSet<>();
        }
        else
        {
            final Set<Long> planExcludedVersions = plan.get().getExcludedVersions();
            if (dataConfiguration.getIncludeScenarioData() && scenarioId.isPresent())
            {
                // Guava's Sets.union returns a view over both sets rather than a new set;
                // duplicates such as 2 above appear once.
                excludedVersions = Sets.union(planExcludedVersions, excludedVersionService.getScenarioExcludedVersions(scenarioId.get()));
            }
            else
            {
                excludedVersions = planExcludedVersions;
            }
            LOGGER.trace("Setting excluded versions to: %s", excludedVersions);
        }
        return Optional.of(analyse(
                Optional.of(planId),
                scenarioId,
                issueSources,
                dataConfiguration,
                filter,
                indexAndPermissionConfiguration,
                excludedVersions,
                issueAnnotations
        ));
    }

    /**
     * Core analysis shared by both overloads; planId is optional so it can run on bare issue
     * sources. Steps run in this order: filter sources, collect additional indices from the
     * filtered sources, compute included versions and themes, then build the query. Everything
     * from the request is passed through unchanged into the result alongside the computed parts.
     */
    IssueQueryPreparationResult analyse(
            final Optional<Long> planId,
            final Optional<Long> scenarioId,
            final List<IssueSource> issueSources,
            final LuceneIssueQueryDataConfiguration dataConfiguration,
            final IssueQueryFilter filter,
            final QueryIndexAndPermissionConfiguration indexConfiguration,
            final Set<Long> excludedVersionIds,
            final Optional<Map<String, List<IssueAnnotation>>> issueAnnotations
    ) throws Exception
    {
        final List<IssueSource> filteredIssueSources = IssueSourceFilters.getFilteredIssueSources(issueSources, filter);
        // Renders the filtered sources as "[ value(TYPE), ... ]" only for the trace log; a null
        // list is logged as an empty bracket pair.
        String builder = Optional.ofNullable(filteredIssueSources).orElse(Collections.emptyList())
                .stream()
                .map((s) -> s.getValue() + "(" + s.getType().name() + ")")
                .collect(Collectors.joining(", ", "[ ", " ]"));
        LOGGER.trace("Filtered issue sources: %s", builder);

        final List<IssueIndex> additionalIndices = getAdditionalIndices(
                planId,
                scenarioId,
                filteredIssueSources,
                dataConfiguration,
                indexConfiguration
        );

        // Taken from the full exclusion set before those ids are subtracted from the included
        // versions, so it reflects whether any exclusion applied at all.
        final boolean hasExcludedVersions = !excludedVersionIds.isEmpty();

        // The scenario id is handed on only when scenario data is requested; otherwise the version
        // lookup runs without scenario context and no scenario-added versions are appended.
        final List<String> includedVersions = getIncludedVersions(
                dataConfiguration.getIncludeScenarioData() ? scenarioId : Optional.empty(),
                excludedVersionIds,
                filteredIssueSources,
                dataConfiguration.getIgnoreProjectLimit(),
                dataConfiguration.getIgnorePermissions()
        );
        LOGGER.trace("Included versions: %s", includedVersions);

        // Same scenario gating as for versions: without includeScenarioData only the plan's themes
        // are considered.
        final Set<String> includedThemes = getIncludedThemes(planId,
                dataConfiguration.getIncludeScenarioData() ? scenarioId : Optional.empty());

        // Unlike the version and theme lookups, the query always receives the raw plan and
        // scenario ids, whatever includeScenarioData says.
        final IssueQuery issueQuery = getIssueQuery(
                indexConfiguration,
                filteredIssueSources,
                hasExcludedVersions,
                includedVersions,
                includedThemes,
                planId,
                scenarioId
        );

        return new IssueQueryPreparationResult(dataConfiguration, filter, indexConfiguration, issueAnnotations, additionalIndices, issueQuery);
    }

    /**
     * Yields a calculation solution only when a scenario is present and the CALCULATION index was
     * requested; otherwise it returns empty without calling the calculation service.
     */
    private Optional<ProcessedSchedulingSolution> getSolution(
            final Optional<Scenario> scenario,
            final QueryIndexAndPermissionConfiguration queryConfiguration
    ) throws Exception
    {
        final Optional<ProcessedSchedulingSolution> solution;
        if (scenario.isPresent() && queryConfiguration.hasIndex(IssueIndexType.CALCULATION))
        {
            solution = calculationIndexService.get(scenario.get().getPlanId(), Optional.of(scenario.get().getScenarioId()));
        }
        else
        {
            solution = Optional.empty();
        }
        return solution;
    }

    /**
     * Produces version keys as strings: numeric version ids reachable from the filtered sources,
     * minus excluded ids, followed by keys of versions added in the scenario. Example: the context
     * returns [10, 11, 12] and {11} is excluded, which gives ["10", "12"]. Any scenario-added keys
     * are then appended after these.
     */
    private List<String> getIncludedVersions(
            final Optional<Long> scenarioId,
            final Set<Long> excludedVersionIds,
            final List<IssueSource> filteredIssueSources,
            final boolean ignoreProjectLimit,
            final boolean ignorePermissions
    ) throws Exception
    {
        final List<Long> includedDataSourceVersions = issueSourceContextService.getVersionIdsForIssueSources(
                scenarioId,
                filteredIssueSources,
                getEffectiveProjectLimit(ignoreProjectLimit),
                ignorePermissions
        );
        // Edits the list returned by the context service in place, so that service must hand back
        // a modifiable list.
        includedDataSourceVersions.removeAll(excludedVersionIds);

        // Ids are turned into strings so they can share one list with scenario version item keys,
        // which are already strings.
        final List<String> includedVersions = includedDataSourceVersions.stream().map(String::valueOf).collect(Collectors.toList());

        if (scenarioId.isPresent())
        {
            final Collection<String> addedScenarioVersionItemKeys = versionService.getScenarioVersionItemKeys(
                    scenarioId.get(),
                    ScenarioType.ADDED
            );
            includedVersions.addAll(addedScenarioVersionItemKeys);
        }

        return includedVersions;
    }

    /**
     * Empty means no project cap. When the limit is not ignored, the configured project limit is
     * used, falling back to 100 when configuration has none.
     */
    private Optional<Long> getEffectiveProjectLimit(final boolean ignoreProjectLimit) throws Exception
    {
        if (ignoreProjectLimit)
        {
            return Optional.empty();
        }

        long limit = configurationService.get().getProjectLimit().orElse(100L);

        return Optional.of(limit);
    }

    /**
     * Collects theme keys as strings: the plan's theme ids plus keys of themes added in the
     * scenario. With neither id present it returns an empty set without opening a database
     * connection. Otherwise both lookups share the single connection supplied by
     * databaseProvider.run.
     */
    private Set<String> getIncludedThemes(
            final Optional<Long> planId,
            final Optional<Long> scenarioId
    ) throws Exception
    {
        if (!planId.isPresent() && !scenarioId.isPresent())
        {
            return new HashSet<>();
        }

        return databaseProvider.run(connection -> {

            final Set<String> planKeys;
            if (planId.isPresent())
            {
                final Set<Long> planThemeIds = planThemePersistence.getThemeIdsForPlan(connection, planId.get());
                planKeys = planThemeIds.stream().map(String::valueOf).collect(Collectors.toSet());
            }
            else
            {
                planKeys = new HashSet<>();
            }

            final Set<String> scenarioAddedKeys;
            if (scenarioId.isPresent())
            {
                scenarioAddedKeys = new HashSet<>(scenarioThemePersistence.getAllKeys(connection, scenarioId.get(), ScenarioType.ADDED));
            }
            else
            {
                scenarioAddedKeys = new HashSet<>();
            }

            // Result is a union view over the two sets; plan {"5"} and scenario {"5", "7"} give
            // {"5", "7"}.
            return Sets.union(planKeys, scenarioAddedKeys);
        });
    }

    /**
     * Builds the extra indices in a fixed order: scenario, then core enrichment, then calculation
     * assignment. Each is added only when its type is requested in the query configuration and the
     * service actually returns one. The list is empty when none apply.
     */
    private List<IssueIndex> getAdditionalIndices(
            final Optional<Long> planId,
            final Optional<Long> scenarioId,
            final List<IssueSource> issueSources,
            final LuceneIssueQueryDataConfiguration dataConfiguration,
            final QueryIndexAndPermissionConfiguration queryConfiguration
    ) throws Exception
    {
        final List<IssueIndex> additionalIndices = new ArrayList<>();

        // A scenario index needs a scenario id; getOrCreate may still return empty, in which case
        // nothing is added.
        if (scenarioId.isPresent() && queryConfiguration.hasIndex(IssueIndexType.SCENARIO))
        {
            final Optional<VersionedIssueIndex> scenarioIndex = scenarioIndexService.getOrCreate(scenarioId.get());
            if (scenarioIndex.isPresent())
            {
                additionalIndices.add(scenarioIndex.get().getIndex());
            }
        }

        // Enrichment is built from the already-filtered sources, so it covers the same issue
        // sources as the query.
        if (queryConfiguration.hasIndex(IssueIndexType.CORE_ENRICHMENT))
        {
            final Optional<IssueIndex> enrichmentIndex = enrichmentIndexService.createEnrichmentIssueIndex(issueSources, dataConfiguration);
            if (enrichmentIndex.isPresent())
            {
                additionalIndices.add(enrichmentIndex.get());
            }
        }

        // Calculation needs a plan id; the scenario id is passed as-is, so an absent scenario
        // still asks for the plan-level solution.
        if (planId.isPresent() && queryConfiguration.hasIndex(IssueIndexType.CALCULATION))
        {
            final Optional<ProcessedSchedulingSolution> processedSchedulingSolutionOptional = calculationIndexService.get(planId.get(), scenarioId);
            if (processedSchedulingSolutionOptional.isPresent())
            {
                // Only the solution's assignment index is used here; a solution without one adds
                // nothing.
                final Optional<IssueIndex> assignmentIndex = processedSchedulingSolutionOptional.get().getAssignmentIndex();
                if (assignmentIndex.isPresent())
                {
                    additionalIndices.add(assignmentIndex.get());
                }
            }
        }

        return additionalIndices;
    }

    /**
     * Assembles the query from the prepared parts; permission settings come from the index
     * configuration rather than the data configuration.
     */
    private IssueQuery getIssueQuery(
            final QueryIndexAndPermissionConfiguration queryConfiguration,
            final List<IssueSource> filteredIssueSources,
            final boolean hasExcludedVersions,
            final List<String> includedVersions,
            final Set<String> includedThemes,
            final Optional<Long> planId,
            final Optional<Long> scenarioId
    )
    {
        final IssueQueryBuilder queryBuilder = IssueQueryBuilder.create()
                .withIssueSources(filteredIssueSources)
                .withHasExcludedVersions(hasExcludedVersions)
                .withIncludedVersions(includedVersions)
                .withIncludedThemes(includedThemes)
                .withPermissionSettings(queryConfiguration.getPermissionSettings())
                .withPlanId(planId)
                .withScenarioId(scenarioId);
        return queryBuilder.build();
    }
}
