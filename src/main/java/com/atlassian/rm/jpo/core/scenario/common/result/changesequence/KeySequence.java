package com.atlassian.rm.jpo.core.scenario.common.result.changesequence;

import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityTargetType;

/**
 * The change number an item of a scenario got.
 */
public record KeySequence(long getScenarioId, ScenarioEntityTargetType getType, String getItemKey, long getSequence)
{
}
