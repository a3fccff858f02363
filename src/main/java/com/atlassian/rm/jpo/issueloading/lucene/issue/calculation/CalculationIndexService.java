/*
 * Looks up the stored calculation job result for a plan and, optionally, a scenario, and turns the
 * schedule it holds into an assignment index. get returns empty when nothing is stored or the
 * stored result has no solution.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.calculation;

import com.atlassian.rm.jpo.core.scheduling.common.CalculationRetrievalService;
import com.atlassian.rm.jpo.core.scheduling.jobs.CalculationJobResult;
import com.atlassian.rm.jpo.core.scheduling.retrafo.SchedulingSolution;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The index of the assignments of the latest schedule stored for a plan and scenario.
 */
@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.calculation.CalculationIndexService")
public class CalculationIndexService
{
    private final CalculationRetrievalService calculationRetrievalService;
    private final SolutionAssignmentIndexFactory indexFactory;

    @Autowired
    CalculationIndexService(final CalculationRetrievalService calculationRetrievalService, final SolutionAssignmentIndexFactory indexFactory)
    {
        this.calculationRetrievalService = calculationRetrievalService;
        this.indexFactory = indexFactory;
    }

    public Optional<ProcessedSchedulingSolution> get(final long planId, final Optional<Long> scenarioId) throws Exception
    {
        // Empty either when no job result is stored or when the result holds no solution. Both
        // cases lead to the empty return below.
        final Optional<SchedulingSolution> solution = calculationRetrievalService.getCalculationJobResult(planId, scenarioId)
                .flatMap(CalculationJobResult::getSolution);
        if (solution.isEmpty())
        {
            return Optional.empty();
        }
        // The index is built on every call and not cached here. When a solution exists, the
        // returned result always holds an assignment index.
        return Optional.of(new ProcessedSchedulingSolution(Optional.of(indexFactory.index(solution.get()))));
    }
}
