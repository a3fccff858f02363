/*
 * Keeps a concurrent in-memory cache keyed by plan id, then by an optional scenario id, and clears
 * entries from it.
 */
package com.atlassian.rm.jpo.core.issue;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * Holds the results of plan calculations in memory, by plan and scenario.
 */
@Component("com.atlassian.rm.jpo.core.issue.CalculationAccessService")
public class CalculationAccessService
{
    private final Map<Long, Map<Optional<Long>, Object>> cache = new ConcurrentHashMap<>();

    /**
     * Forgets the plan's results for the scenario, or all of the plan's results when no scenario is given.
     */
    public void clearCalculationCache(final long planId, final Optional<Long> scenarioId)
    {
        if (scenarioId.isEmpty())
        {
            cache.remove(planId);
        }
        else
        {
            // Does nothing for an unknown plan; returning the map keeps the plan's entry even when
            // it is left empty.
            cache.computeIfPresent(planId, (plan, results) -> {
                // The inner key is the Optional itself, so it matches entries stored under an
                // equal Optional scenario id.
                results.remove(scenarioId);
                return results;
            });
        }
    }
}
