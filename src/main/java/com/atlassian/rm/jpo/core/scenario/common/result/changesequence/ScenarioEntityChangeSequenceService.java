package com.atlassian.rm.jpo.core.scenario.common.result.changesequence;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityTargetType;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.data.ScenarioChangeSequence;

import java.util.Collection;

public interface ScenarioEntityChangeSequenceService
{
    ScenarioChangeSequence getAll(ConnectionAdapter connection, long scenarioId);

    /**
     * Gives the items the scenario's next change number and returns their new numbers.
     */
    ScenarioChangeSequence increment(ConnectionAdapter connection, long scenarioId, ScenarioEntityTargetType targetType,
                                     Collection<String> itemKeys);
}
