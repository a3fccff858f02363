/*
 * Builds a fresh ScenarioChangeCount from an existing one. It walks every pair of target type and
 * scenario type and copies each key whose range is absent or equals the given scenario's id,
 * leaving the input count untouched.
 */
package com.atlassian.rm.jpo.core.scenario.common.result.changecount;

import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.rank.RangedItemKey;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityTargetType;

import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * Lets through only the changed keys that belong to the scenario or to the committed data.
 */
@Component("com.atlassian.rm.jpo.core.scenario.common.result.changecount.ScenarioChangeCountGatekeeperService")
public class ScenarioChangeCountGatekeeperService
{
    public ScenarioChangeCount verify(final Scenario scenario, final ScenarioChangeCount changeCount)
    {
        final ScenarioChangeCount verified = new ScenarioChangeCount();
        for (final ScenarioEntityTargetType targetType : ScenarioEntityTargetType.values())
        {
            for (final ScenarioType scenarioType : ScenarioType.values())
            {
                for (final RangedItemKey itemKey : changeCount.get(targetType, scenarioType).orElse(Set.of()))
                {
                    // A key without a range passes; a ranged key passes only when its range equals
                    // this scenario's id, so a key ranged to scenario 7 is dropped when verifying
                    // scenario 9.
                    if (itemKey.range().map(range -> range == scenario.getScenarioId()).orElse(true))
                    {
                        verified.add(targetType, scenarioType, itemKey);
                    }
                }
            }
        }
        return verified;
    }
}
