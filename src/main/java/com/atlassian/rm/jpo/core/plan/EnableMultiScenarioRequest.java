/*
 * Carries what is needed to switch a plan to multiple scenarios: the plan, the existing scenario
 * that becomes the first one, and that scenario's new title and color, each held as a
 * NullableField so a caller can give a value or leave it empty.
 */
package com.atlassian.rm.jpo.core.plan;

import com.atlassian.rm.common.core.NullableField;

/**
 * Turns on multiple scenarios for a plan and renames its scenario, which becomes the first of them.
 */
public final class EnableMultiScenarioRequest
{
    private final long planId;
    private final long scenarioId;
    private final NullableField<String> title;
    private final NullableField<String> color;

    public EnableMultiScenarioRequest(final long planId, final long scenarioId, final NullableField<String> title,
                                      final NullableField<String> color)
    {
        this.planId = planId;
        this.scenarioId = scenarioId;
        this.title = title;
        this.color = color;
    }

    public long getPlanId()
    {
        return planId;
    }

    public long getScenarioId()
    {
        return scenarioId;
    }

    public NullableField<String> getTitle()
    {
        return title;
    }

    public NullableField<String> getColor()
    {
        return color;
    }
}
