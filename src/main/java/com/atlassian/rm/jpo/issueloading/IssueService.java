/*
 * Contract for loading, counting and analysing issues. The getIssues overloads differ in how the
 * scope is named: a Scenario object; a plan id with optional program and scenario ids; or a list
 * of issue sources with version ids to exclude, optionally alongside a plan or scenario. Each
 * overload takes an IssueQueryDataConfiguration and an IssueQueryFilter, and some also take an
 * optional map of annotation lists keyed by string.
 */
package com.atlassian.rm.jpo.issueloading;

import com.atlassian.rm.jpo.basics.issue.IssueAnnotation;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.basics.scenario.Scenario;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface IssueService
{
    IssueServiceResponse getIssues(Scenario scenario, IssueQueryDataConfiguration dataConfiguration, IssueQueryFilter filter) throws Exception;

    IssueServiceResponse getIssues(Scenario scenario, IssueQueryDataConfiguration dataConfiguration, IssueQueryFilter filter,
                                   Optional<Map<String, List<IssueAnnotation>>> annotations) throws Exception;

    /**
     * The shortest plan form, with no program id and no annotations.
     */
    IssueServiceResponse getIssues(long planId, Optional<Long> scenarioId, IssueQueryDataConfiguration dataConfiguration,
                                   IssueQueryFilter filter) throws Exception;

    IssueServiceResponse getIssues(long planId, Optional<Long> programId, Optional<Long> scenarioId,
                                   IssueQueryDataConfiguration dataConfiguration, IssueQueryFilter filter,
                                   Optional<Map<String, List<IssueAnnotation>>> annotations) throws Exception;

    /**
     * Takes a required plan id with an explicit source list, unlike the Optional plan id of the
     * later overloads.
     */
    IssueServiceResponse getIssues(long planId, List<IssueSource> issueSources, Set<Long> excludedVersionIds,
                                   IssueQueryDataConfiguration dataConfiguration, IssueQueryFilter filter) throws Exception;

    IssueServiceResponse getIssues(Optional<Scenario> scenario, List<IssueSource> issueSources, Set<Long> excludedVersionIds,
                                   IssueQueryDataConfiguration dataConfiguration, IssueQueryFilter filter) throws Exception;

    IssueServiceResponse getIssues(Optional<Scenario> scenario, List<IssueSource> issueSources, Set<Long> excludedVersionIds,
                                   IssueQueryDataConfiguration dataConfiguration, IssueQueryFilter filter,
                                   Optional<Map<String, List<IssueAnnotation>>> annotations) throws Exception;

    IssueServiceResponse getIssues(Optional<Long> planId, Optional<Long> scenarioId, List<IssueSource> issueSources,
                                   Set<Long> excludedVersionIds, IssueQueryDataConfiguration dataConfiguration,
                                   IssueQueryFilter filter) throws Exception;

    IssueServiceResponse getIssues(Optional<Long> planId, Optional<Long> scenarioId, List<IssueSource> issueSources,
                                   Set<Long> excludedVersionIds, IssueQueryDataConfiguration dataConfiguration, IssueQueryFilter filter,
                                   Optional<Map<String, List<IssueAnnotation>>> annotations) throws Exception;

    /**
     * Returns one IssueAnalysisResult for each index document found for the given issue key under
     * this configuration and filter.
     */
    Set<IssueAnalysisResult> analyse(Scenario scenario, IssueQueryDataConfiguration dataConfiguration, IssueQueryFilter filter,
                                     String issueKey) throws Exception;

    /**
     * The scenario form returns an Optional count while the source-list form returns a plain long,
     * so only the scenario form can report no count.
     */
    Optional<Long> countIssues(Scenario scenario, IssueQueryDataConfiguration dataConfiguration, IssueQueryFilter filter) throws Exception;

    long countIssues(List<IssueSource> issueSources, Set<Long> excludedVersionIds, IssueQueryDataConfiguration dataConfiguration,
                     IssueQueryFilter filter) throws Exception;

    /**
     * Declares only IOException, unlike the other methods, which declare Exception.
     */
    Set<Long> getExcludedIssueIdsForPlan(long planId) throws IOException;
}
