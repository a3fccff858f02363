/*
 * Loads, counts and analyses plan issues through Lucene indices. Every public entry point first
 * turns the caller's data configuration into a permission-and-index configuration and a Lucene
 * data configuration. It then asks the issue query analyser to prepare a query and runs that
 * prepared query through the Lucene querying service. All getIssues overloads end up in one of two
 * variants: one keyed by plan, program and scenario ids, and one keyed by issue sources and
 * excluded versions. When the prepared query asks for dependency completion, a second query also
 * loads issues linked as dependents or prerequisites in the newest calculation solution. The four
 * collaborators are injected once and never reassigned, so the class holds no per-call state.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue;

import com.atlassian.rm.common.bridges.api.SupportedVersions;
import com.atlassian.rm.jpo.basics.issue.Issue;
import com.atlassian.rm.jpo.basics.issue.IssueAnnotation;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.core.issue.data.DefaultIssueServiceResponse;
import com.atlassian.rm.jpo.core.issue.data.IssueResult;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.core.issue.querying.QueryPermissionSettings;
import com.atlassian.rm.jpo.core.scheduling.common.CalculationRetrievalService;
import com.atlassian.rm.jpo.core.scheduling.jobs.CalculationJobResult;
import com.atlassian.rm.jpo.core.scheduling.retrafo.SchedulingSolution;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.issueloading.IssueAnalysisResult;
import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilterBuilder;
import com.atlassian.rm.jpo.issueloading.IssueService;
import com.atlassian.rm.jpo.issueloading.IssueServiceResponse;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfigurationBuilder;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.LuceneIssueQueryingService;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.query.BacklogQueryConfigurationBuilder;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.query.QueryIndexAndPermissionConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Lucene-based implementation of {@link IssueService}.
 */
@Component ("com.atlassian.rm.jpo.issueloading.lucene.issue.LuceneIssueService")
@SupportedVersions (all = true)
public class LuceneIssueService implements IssueService
{

    // Runs prepared queries against the Lucene index for flat issue lists, counts, per-issue
    // analysis and plan exclusions.
    private final LuceneIssueQueryingService luceneIssueQueryingService;
    // Turns ids or issue sources, the filter and the configurations into an
    // IssueQueryPreparationResult. The id-based variants wrap that result in an Optional.
    private final IssueQueryAnalyser issueQueryAnalyser;
    // Supplies the field naming that every Lucene data configuration built here is given through
    // get().
    private final IssueFieldNaming issueFieldNaming;
    // Used only by dependency completion, to read the newest calculation solution for a plan and
    // scenario.
    private final CalculationRetrievalService calculationRetrievalService;

    // Spring supplies all four collaborators through this constructor.
    @Autowired
    public LuceneIssueService(LuceneIssueQueryingService luceneIssueQueryingService,
                              IssueQueryAnalyser issueQueryAnalyser,
                              IssueFieldNaming issueFieldNaming,
                              CalculationRetrievalService calculationRetrievalService
    )
    {
        this.luceneIssueQueryingService = luceneIssueQueryingService;
        this.issueQueryAnalyser = issueQueryAnalyser;
        this.issueFieldNaming = issueFieldNaming;
        this.calculationRetrievalService = calculationRetrievalService;
    }

    @Override
    public IssueServiceResponse getIssues(Scenario scenario,
                                          IssueQueryDataConfiguration dataConfiguration,
                                          IssueQueryFilter filter
    ) throws Exception
    {

        // An empty annotations Optional means the caller supplied no annotations. The call is
        // otherwise identical to the annotated overload.
        return getIssues(scenario, dataConfiguration, filter, Optional.<Map<String, List<IssueAnnotation>>>empty());
    }

    @Override
    public IssueServiceResponse getIssues(final Scenario scenario,
                                          final IssueQueryDataConfiguration dataConfiguration,
                                          final IssueQueryFilter filter,
                                          final Optional<Map<String, List<IssueAnnotation>>> annotations
    ) throws Exception
    {

        long planId = scenario.getPlanId();
        // A scenario always yields a present scenario id here, while the program id passed on
        // below stays empty.
        Optional<Long> scenarioId = Optional.of(scenario.getScenarioId());
        return getIssues(planId, Optional.<Long>empty(), scenarioId, dataConfiguration, filter, annotations);
    }

    @Override
    public IssueServiceResponse getIssues(final long planId,
                                          final Optional<Long> scenarioId,
                                          final IssueQueryDataConfiguration dataConfiguration,
                                          final IssueQueryFilter filter
    ) throws Exception
    {
        // Reaches the plan/program/scenario variant with no program id and no annotations.
        return getIssues(planId, Optional.<Long>empty(), scenarioId, dataConfiguration, filter, Optional.<Map<String, List<IssueAnnotation>>>empty());
    }

    @Override
    public IssueServiceResponse getIssues(Optional<Scenario> scenario, List<IssueSource> issueSources, final Set<Long> excludedVersionIds,
                                          final IssueQueryDataConfiguration dataConfiguration,
                                          final IssueQueryFilter issueQueryFilter
    ) throws Exception
    {

        // Goes through the Optional<Scenario> overload with annotations, which extracts the plan
        // and scenario ids.
        return getIssues(scenario, issueSources, excludedVersionIds, dataConfiguration, issueQueryFilter, Optional.<Map<String, List<IssueAnnotation>>>empty());
    }

    @Override
    public IssueServiceResponse getIssues(final long planId,
                                          final Optional<Long> programId,
                                          final Optional<Long> scenarioId,
                                          final IssueQueryDataConfiguration dataConfiguration,
                                          final IssueQueryFilter filter,
                                          final Optional<Map<String, List<IssueAnnotation>>> annotations
    ) throws Exception
    {

        // Derives the permission mode and extra indices from the data configuration flags before
        // anything is queried.
        final QueryIndexAndPermissionConfiguration indexAndPermissionConfiguration = LuceneIssueService.fromDataConfiguration(dataConfiguration);

        // The Lucene data configuration is built with a present plan id plus whatever program and
        // scenario ids the caller gave. Those same ids travel into the analyser.
        final Optional<IssueQueryPreparationResult> preparationResult = issueQueryAnalyser.analyse(
                planId,
                scenarioId,
                LuceneIssueQueryDataConfigurationBuilder.create(Optional.<Long>of(planId), programId, scenarioId, dataConfiguration, issueFieldNaming.get()),
                filter,
                indexAndPermissionConfiguration,
                annotations
        );

        // When the analyser prepares no query, an empty response is returned and the querying
        // service is never called.
        if (!preparationResult.isPresent())
        {
            return DefaultIssueServiceResponse.empty();
        }

        // Both the primary query and optional dependency completion happen in
        // queryAndFilterIssues.
        return queryAndFilterIssues(preparationResult.get());
    }

    @Override
    public IssueServiceResponse getIssues(long planId, List<IssueSource> issueSources, final Set<Long> excludedVersionIds,
                                          final IssueQueryDataConfiguration dataConfiguration,
                                          final IssueQueryFilter issueQueryFilter
    ) throws Exception
    {
        // The plan id is wrapped as present and the scenario id left empty. This reaches the
        // issue-source variant with no annotations.
        return getIssues(Optional.of(planId), Optional.<Long>empty(), issueSources, excludedVersionIds, dataConfiguration, issueQueryFilter, Optional.<Map<String, List<IssueAnnotation>>>empty());
    }

    @Override
    public Set<IssueAnalysisResult> analyse(Scenario scenario, IssueQueryDataConfiguration dataConfiguration, IssueQueryFilter filter, String issueKey)
            throws Exception
    {

        // Builds the same permission and index settings as getIssues, so analysis sees the data a
        // load with this configuration would see.
        final QueryIndexAndPermissionConfiguration indexAndPermissionConfiguration = LuceneIssueService.fromDataConfiguration(dataConfiguration);

        // Unlike the id-based load path, this builder variant takes the scenario itself rather
        // than separate ids.
        final LuceneIssueQueryDataConfiguration luceneDataConfiguration = LuceneIssueQueryDataConfigurationBuilder.create(
                Optional.of(scenario), dataConfiguration, issueFieldNaming.get()
        );

        // No annotations are passed, because analysis of a single issue key does not need them.
        final Optional<IssueQueryPreparationResult> preparationResult = issueQueryAnalyser.analyse(
                Optional.of(scenario),
                luceneDataConfiguration,
                filter,
                indexAndPermissionConfiguration,
                Optional.<Map<String, List<IssueAnnotation>>>empty());

        if (!preparationResult.isPresent())
        {
            // A new empty mutable set, not a shared constant, is returned when there is no
            // prepared query.
            return new HashSet<>();
        }

        // The prepared query and its additional indices are handed to the querying service
        // together with the key of the issue to analyse.
        return luceneIssueQueryingService.analyse(
                preparationResult.get().getIssueQuery(),
                luceneDataConfiguration,
                filter,
                preparationResult.get().getAdditionalIndices(),
                issueKey
        );

    }

    // The Optional lets callers tell "no query could be prepared" (empty) apart from a real count
    // that may be zero.
    @Override
    public Optional<Long> countIssues(Scenario scenario, IssueQueryDataConfiguration dataConfiguration, IssueQueryFilter filter) throws Exception
    {
        final QueryIndexAndPermissionConfiguration indexAndPermissionConfiguration = LuceneIssueService.fromDataConfiguration(dataConfiguration);

        final LuceneIssueQueryDataConfiguration luceneDataConfiguration = LuceneIssueQueryDataConfigurationBuilder.create(
                Optional.of(scenario), dataConfiguration, issueFieldNaming.get()
        );

        final Optional<IssueQueryPreparationResult> preparationResult = issueQueryAnalyser.analyse(
                Optional.of(scenario),
                luceneDataConfiguration,
                filter,
                indexAndPermissionConfiguration,
                Optional.<Map<String, List<IssueAnnotation>>>empty());

        if (!preparationResult.isPresent())
        {
            return Optional.empty();
        }

        // The count uses the same prepared query and additional indices that a load with this
        // configuration would use.
        long count = luceneIssueQueryingService.countIssues(
                preparationResult.get().getIssueQuery(),
                luceneDataConfiguration,
                filter,
                preparationResult.get().getAdditionalIndices()
        );
        return Optional.of(count);
    }

    @Override
    public long countIssues(List<IssueSource> issueSources, final Set<Long> excludedVersionIds,
                            final IssueQueryDataConfiguration dataConfiguration,
                            final IssueQueryFilter issueQueryFilter
    ) throws Exception
    {

        final QueryIndexAndPermissionConfiguration indexAndPermissionConfiguration = LuceneIssueService.fromDataConfiguration(dataConfiguration);

        // Plan, program and scenario ids are all empty. The count is driven only by the issue
        // sources and excluded versions.
        final LuceneIssueQueryDataConfiguration luceneDataConfiguration = LuceneIssueQueryDataConfigurationBuilder.create(
                Optional.<Long>empty(), Optional.<Long>empty(), Optional.<Long>empty(), dataConfiguration, issueFieldNaming.get()
        );

        // This analyser variant returns the preparation result directly, so there is no
        // empty-result branch and the count is always run.
        final IssueQueryPreparationResult result = issueQueryAnalyser.analyse(
                Optional.<Long>empty(), Optional.empty(), issueSources, luceneDataConfiguration, issueQueryFilter, indexAndPermissionConfiguration, excludedVersionIds, Optional.<Map<String, List<IssueAnnotation>>>empty()
        );

        return luceneIssueQueryingService.countIssues(
                result.getIssueQuery(),
                luceneDataConfiguration,
                issueQueryFilter,
                result.getAdditionalIndices()
        );
    }

    @Override
    public IssueServiceResponse getIssues(Optional<Scenario> scenario, List<IssueSource> issueSources, final Set<Long> excludedVersionIds,
                                          final IssueQueryDataConfiguration dataConfiguration,
                                          final IssueQueryFilter issueQueryFilter,
                                          final Optional<Map<String, List<IssueAnnotation>>> annotations
    ) throws Exception
    {

        // Both ids are present when a scenario is given and both are empty otherwise. Example: no
        // scenario gives planId and scenarioId both empty.
        final Optional<Long> planId = scenario.isPresent() ? Optional.of(scenario.get().getPlanId()) : Optional.<Long>empty();
        final Optional<Long> scenarioId = scenario.isPresent() ? Optional.of(scenario.get().getScenarioId()) : Optional.<Long>empty();

        return getIssues(planId, scenarioId, issueSources, excludedVersionIds, dataConfiguration, issueQueryFilter, annotations);
    }

    @Override
    public IssueServiceResponse getIssues(Optional<Long> planId, Optional<Long> scenarioId, List<IssueSource> issueSources,
                                          final Set<Long> excludedVersionIds,
                                          final IssueQueryDataConfiguration dataConfiguration,
                                          final IssueQueryFilter issueQueryFilter
    ) throws Exception
    {
        // Same as the annotated variant with an empty annotations Optional.
        return getIssues(planId, scenarioId, issueSources, excludedVersionIds, dataConfiguration, issueQueryFilter, Optional.<Map<String, List<IssueAnnotation>>>empty());
    }

    @Override
    public IssueServiceResponse getIssues(Optional<Long> planId, Optional<Long> scenarioId, List<IssueSource> issueSources, final Set<Long> excludedVersionIds,
                                          final IssueQueryDataConfiguration dataConfiguration,
                                          final IssueQueryFilter issueQueryFilter,
                                          final Optional<Map<String, List<IssueAnnotation>>> annotations
    ) throws Exception
    {
        final QueryIndexAndPermissionConfiguration indexAndPermissionConfiguration = LuceneIssueService.fromDataConfiguration(dataConfiguration);

        // The program id is always empty on the issue-source path, whatever plan and scenario ids
        // are given.
        final LuceneIssueQueryDataConfiguration luceneDataConfiguration = LuceneIssueQueryDataConfigurationBuilder.create(
                planId, Optional.<Long>empty(), scenarioId, dataConfiguration, issueFieldNaming.get()
        );

        // The analyser gets the issue sources, the excluded version ids and the annotations, and
        // returns a result without an Optional wrapper.
        final IssueQueryPreparationResult preparationResult = issueQueryAnalyser.analyse(
                planId, scenarioId, issueSources, luceneDataConfiguration, issueQueryFilter, indexAndPermissionConfiguration, excludedVersionIds, annotations
        );

        // Shares the primary query and dependency completion logic with the plan/program/scenario
        // variant.
        return queryAndFilterIssues(preparationResult);
    }

    @Override
    public Set<Long> getExcludedIssueIdsForPlan(long planId) throws IOException
    {
        // Delegates straight to the querying service; no configuration or analyser step is
        // involved.
        return luceneIssueQueryingService.getExcludedIssueIds(planId);
    }


    // Permission mode is chosen by one flag, None when permissions are ignored and CurrentUser
    // otherwise. Each of three other flags adds one extra index. Example: ignorePermissions false,
    // includeScenarioData true, enrichment and calculation flags false gives CurrentUser
    // permissions with only the SCENARIO index added.
    private static QueryIndexAndPermissionConfiguration fromDataConfiguration(final IssueQueryDataConfiguration dataConfiguration)
    {
        final BacklogQueryConfigurationBuilder backlogQueryConfigurationBuilder = BacklogQueryConfigurationBuilder.builder();

        if (dataConfiguration.getIgnorePermissions())
        {
            backlogQueryConfigurationBuilder.setPermissionSettings(QueryPermissionSettings.None);
        }
        else
        {
            backlogQueryConfigurationBuilder.setPermissionSettings(QueryPermissionSettings.CurrentUser);
        }

        if (dataConfiguration.getIncludeScenarioData())
        {
            backlogQueryConfigurationBuilder.withAdditionalIndex(IssueIndexType.SCENARIO);
        }

        if (dataConfiguration.getIncludeEnrichmentData())
        {
            backlogQueryConfigurationBuilder.withAdditionalIndex(IssueIndexType.CORE_ENRICHMENT);
        }

        if (dataConfiguration.getIncludeCalculationData())
        {
            backlogQueryConfigurationBuilder.withAdditionalIndex(IssueIndexType.CALCULATION);
        }

        return backlogQueryConfigurationBuilder.build();
    }

    // Returns the item keys linked to any of the referenced keys in the newest calculation
    // solution. It returns an empty set when there is no plan id, no calculation result or no
    // solution, and that empty set makes the caller skip the dependency query.
    private Set<String> getDependencyItemKeys(
            final Set<String> referencedItemKeys,
            final Optional<Long> planId,
            final Optional<Long> scenarioId) throws Exception
    {
        // guards

        if (!planId.isPresent())
        {
            return Collections.emptySet();
        }

        // The third argument is passed as empty, so the lookup is keyed only by plan id and the
        // optional scenario id.
        final Optional<CalculationJobResult> state =
                calculationRetrievalService.getNewerCalculationJobSolution(planId.get(), scenarioId, Optional.<Long>empty());
        if (!state.isPresent() || !state.get().getSolution().isPresent())
        {
            return Collections.emptySet();
        }

        // The stored solution is cast to SchedulingSolution, so a solution of any other runtime
        // type would throw ClassCastException here.
        final SchedulingSolution solution = (SchedulingSolution) state.get().getSolution().get();

        final Set<String> dependencyKeys = new HashSet<>();
        // Only map keys are matched against the referenced keys. Example: referenced {A},
        // dependents {A→[B], X→[A]} and prerequisites {A→[C]} give {B, C}. X is not added, because
        // A appears only as X's value.
        for (final Map.Entry<String, List<String>> entries : solution.getIssueKeyToDefinedDependentKeys().entrySet())
        {
            if (referencedItemKeys.contains(entries.getKey()))
            {
                dependencyKeys.addAll(entries.getValue());
            }
        }
        // Prerequisites are merged into the same set, so a key reachable both ways appears once.
        for (final Map.Entry<String, List<String>> entries : solution.getIssueKeyToDefinedPrerequisiteKeys().entrySet())
        {
            if (referencedItemKeys.contains(entries.getKey()))
            {
                dependencyKeys.addAll(entries.getValue());
            }
        }
        return dependencyKeys;
    }


    // Runs the prepared query once for the primary issues. When dependency completion is on, it
    // may run the same query a second time, filtered to linked item keys. The response always has
    // empty values in its first two positions.
    private IssueServiceResponse queryAndFilterIssues(
            final IssueQueryPreparationResult queryPreparationResult
    )
            throws Exception
    {
        IssueResult primaryIssueResult = luceneIssueQueryingService.getIssuesFlat(
                queryPreparationResult.getIssueQuery(),
                queryPreparationResult.getQueryConfiguration(),
                queryPreparationResult.getFilter(),
                queryPreparationResult.getAdditionalIndices(),
                queryPreparationResult.getAnnotations()
        );

        // Without dependency completion, the response carries the primary issues, an empty
        // dependency list and the primary hasMore flag.
        if (!queryPreparationResult.getQueryConfiguration().getPerformDependencyCompletion())
        {
            return new DefaultIssueServiceResponse(
                    Optional.empty(),
                    Optional.empty(),
                    primaryIssueResult.getIssues(),
                    Collections.<Issue>emptyList(),
                    primaryIssueResult.hasMore()
            );
        }

        final IssueQuery query = queryPreparationResult.getIssueQuery();
        // Collects the item keys of the primary page; only these are looked up in the calculation
        // solution.
        final Set<String> issueItemKeys = new HashSet<>();
        for (final Issue issue : primaryIssueResult.getIssues())
        {
            issueItemKeys.add(issue.getItemKey());
        }

        // Plan and scenario ids come from the prepared query, so an issue-source query without a
        // plan id never gets dependency issues.
        final Set<String> dependencyKeys = getDependencyItemKeys(issueItemKeys, query.getPlanId(), query.getScenarioId());
        // No linked keys means no second query. The response then matches the one without
        // completion.
        if (dependencyKeys.isEmpty())
        {
            return new DefaultIssueServiceResponse(
                    Optional.empty(),
                    Optional.empty(),
                    primaryIssueResult.getIssues(),
                    Collections.<Issue>emptyList(),
                    primaryIssueResult.hasMore()
            );
        }

        // The same issue query, configuration, indices and annotations are reused, but the
        // caller's filter is replaced by one restricted to the dependency item keys.
        final IssueResult issues = luceneIssueQueryingService.getIssuesFlat(
                queryPreparationResult.getIssueQuery(),
                queryPreparationResult.getQueryConfiguration(),
                IssueQueryFilterBuilder.builder().setItemKeys(Optional.of(dependencyKeys)).build(),
                queryPreparationResult.getAdditionalIndices(),
                queryPreparationResult.getAnnotations()
        );

        // Item keys of the primary issues, used below to drop dependency results the caller
        // already has.
        final Set<String> primaryKeys = new HashSet<>();
        for (final Issue issue : primaryIssueResult.getIssues())
        {
            primaryKeys.add(issue.getItemKey());
        }

        final List<Issue> dependencyIssues = new ArrayList<>();
        for (final Issue issue : issues.getIssues())
        {
            // A linked issue that is also a primary issue is left out here, so each issue appears
            // in only one of the two lists.
            if (!primaryKeys.contains(issue.getItemKey()))
            {
                dependencyIssues.add(issue);
            }
        }

        // hasMore is true if either the primary query or the dependency query reports further
        // results.
        return new DefaultIssueServiceResponse(
                Optional.empty(),
                Optional.empty(),
                primaryIssueResult.getIssues(),
                dependencyIssues,
                primaryIssueResult.hasMore() || issues.hasMore()
        );
    }


}
