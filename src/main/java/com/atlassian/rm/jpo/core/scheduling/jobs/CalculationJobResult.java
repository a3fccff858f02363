/*
 * Wraps an optional scheduling solution; CalculationRetrievalService only builds it with a present
 * one, so there a missing result is an empty outer Optional.
 */
package com.atlassian.rm.jpo.core.scheduling.jobs;

import com.atlassian.rm.jpo.core.scheduling.retrafo.SchedulingSolution;

import java.util.Optional;

public class CalculationJobResult
{
    private final Optional<SchedulingSolution> solution;

    public CalculationJobResult(final Optional<SchedulingSolution> solution)
    {
        this.solution = solution;
    }

    public Optional<SchedulingSolution> getSolution()
    {
        return solution;
    }
}
