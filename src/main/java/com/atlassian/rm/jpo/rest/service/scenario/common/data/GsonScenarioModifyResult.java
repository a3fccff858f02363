/*
 * Builds the JSON answer to a scenario change from its verified result. The change count is
 * regrouped into nested enum maps of plain item keys, and the change sequences are passed through.
 * Subclasses add their own payload through the protected constructor.
 */
package com.atlassian.rm.jpo.rest.service.scenario.common.data;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.rank.RangedItemKey;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityTargetType;
import com.atlassian.rm.jpo.core.scenario.common.result.VerifiedScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.common.result.changecount.ScenarioChangeCount;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.data.ScenarioChangeSequence;
import com.google.gson.annotations.Expose;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * What a scenario operation changed: the item keys by entity type and kind of change, and the items' new change
 * numbers, which a later revert sends back.
 */
public class GsonScenarioModifyResult
{
    /**
     * Only target types with at least one present key list get an entry, so an empty result
     * serializes as an empty object; EnumMap keeps entries in enum declaration order.
     */
    @Expose
    private final Map<ScenarioEntityTargetType, Map<ScenarioType, List<String>>> changes = new EnumMap<>(ScenarioEntityTargetType.class);
    @Expose
    private final Map<ScenarioEntityTargetType, Map<String, Long>> changeSequence;

    protected GsonScenarioModifyResult(final ScenarioChangeCount changeCount, final ScenarioChangeSequence changeSequence)
    {
        for (final ScenarioEntityTargetType targetType : ScenarioEntityTargetType.values())
        {
            for (final ScenarioType scenarioType : ScenarioType.values())
            {
                // Every pair of target type and scenario type is probed. The inner map appears on
                // the first present list, and ranged keys shrink to bare item keys.
                changeCount.get(targetType, scenarioType).ifPresent(keys -> changes.computeIfAbsent(targetType, type -> new EnumMap<>(ScenarioType.class))
                        .put(scenarioType, keys.stream().map(RangedItemKey::getItemKey).toList()));
            }
        }
        this.changeSequence = changeSequence.getSequences();
    }

    public static GsonScenarioModifyResult fromScenarioOperationResult(final VerifiedScenarioOperationResult result)
    {
        return new GsonScenarioModifyResult(result.getChangeCount(), result.getChangeSequence());
    }
}
