/*
 * Folds changed item keys into a ScenarioChangeCount under one target type and scenario type,
 * either a single key or every key identifier of a batch upsert result. Both methods hand back the
 * same count they were given, so calls can be chained.
 */
package com.atlassian.rm.jpo.core.scenario.common.result.changecount;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.common.sql.BatchUpsertResult;
import com.atlassian.rm.jpo.core.rank.RangedItemKey;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityTargetType;

public final class ScenarioChangeCountFactory
{
    private ScenarioChangeCountFactory()
    {
    }

    public static ScenarioChangeCount incorporate(final ScenarioChangeCount changeCount, final ScenarioEntityTargetType targetType,
                                                  final ScenarioType scenarioType, final RangedItemKey itemKey)
    {
        changeCount.add(targetType, scenarioType, itemKey);
        return changeCount;
    }

    public static ScenarioChangeCount incorporateUpsertResult(final ScenarioChangeCount changeCount, final ScenarioEntityTargetType targetType,
                                                              final ScenarioType scenarioType, final BatchUpsertResult<?, RangedItemKey> result)
    {
        // Each key identifier the result holds is added; an empty result leaves the count
        // unchanged.
        result.getKeyIdentifiers().forEach(itemKey -> changeCount.add(targetType, scenarioType, itemKey));
        return changeCount;
    }
}
