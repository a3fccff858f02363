/*
 * Reads the newest stored scheduling solution of a plan or of a plan's scenario and parses its
 * JSON into a SchedulingSolution. getCalculationJobResult is the unfiltered case of
 * getNewerCalculationJobSolution, and one Gson instance serves all calls.
 */
package com.atlassian.rm.jpo.core.scheduling.common;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.core.scheduling.jobs.CalculationJobResult;
import com.atlassian.rm.jpo.core.scheduling.retrafo.SchedulingSolution;
import com.atlassian.rm.jpo.core.scheduling.schema.QSolutionStore;
import com.atlassian.rm.jpo.core.scheduling.schema.QSolutionStoreFactory;
import com.google.gson.Gson;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The stored scheduling results of plans and scenarios; a solution is stored as JSON.
 */
@Component("com.atlassian.rm.jpo.core.scheduling.common.CalculationRetrievalService")
public class CalculationRetrievalService
{
    private static final Gson GSON = new Gson();

    private final DatabaseProvider databaseProvider;
    private final QSolutionStoreFactory solutionStoreFactory;

    @Autowired
    public CalculationRetrievalService(final DatabaseProvider databaseProvider, final QSolutionStoreFactory solutionStoreFactory)
    {
        this.databaseProvider = databaseProvider;
        this.solutionStoreFactory = solutionStoreFactory;
    }

    /**
     * The latest result stored for the scenario, or for the plan itself when no scenario is given.
     */
    public Optional<CalculationJobResult> getCalculationJobResult(final long planId, final Optional<Long> scenarioId) throws Exception
    {
        // Optional.empty() adds no time filter, so the newest row wins whatever its age.
        return getNewerCalculationJobSolution(planId, scenarioId, Optional.empty());
    }

    /**
     * The latest stored result, when it was stored after the given time.
     */
    public Optional<CalculationJobResult> getNewerCalculationJobSolution(final long planId, final Optional<Long> scenarioId,
                                                                       final Optional<Long> storedAfter) throws Exception
    {
        // Ties on created go to the higher id. With rows (created 100, id 5), (200, 6) and (200,
        // 7), no filter and storedAfter 150 both yield id 7, while storedAfter 200 yields nothing,
        // because gt is strict.
        final QSolutionStore table = solutionStoreFactory.table();
        // Querydsl skips a null predicate, so an empty storedAfter drops the time condition, while
        // an empty scenarioId requires a null scenario column. A matching row whose solution is
        // null also yields empty, and the JSON is parsed after run returns.
        return databaseProvider.run(connection -> Optional.ofNullable(connection.query().select(table.solution()).from(table)
                .where(table.plan().eq(planId), scenarioId.map(table.scenario()::eq).orElse(table.scenario().isNull()),
                        storedAfter.map(table.created()::gt).orElse(null))
                .orderBy(table.created().desc(), table.id().desc()).fetchFirst()))
                .map(solution -> new CalculationJobResult(Optional.of(GSON.fromJson(solution, SchedulingSolution.class))));
    }
}
