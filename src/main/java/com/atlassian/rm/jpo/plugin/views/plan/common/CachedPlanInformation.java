/*
 * Immutable snapshot of the title and scenario id a page loaded. The title is empty when the plan
 * has none, and the package-private constructor leaves creation to the loader in this package.
 */
package com.atlassian.rm.jpo.plugin.views.plan.common;

import java.util.Optional;

public final class CachedPlanInformation
{
    private final Optional<String> title;
    private final long scenarioId;

    CachedPlanInformation(final Optional<String> title, final long scenarioId)
    {
        this.title = title;
        this.scenarioId = scenarioId;
    }

    public Optional<String> getTitle()
    {
        return title;
    }

    public long getScenarioId()
    {
        return scenarioId;
    }
}
