/*
 * Contract for numbering scenario changes per item: read all numbers of a scenario, hand out new
 * ones, read the highest, and subscribe to issue changes. Every call works on the connection the
 * caller gives.
 */
package com.atlassian.rm.jpo.core.scenario.common.result.changesequence;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityTargetType;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.data.ScenarioChangeSequence;
import com.atlassian.rm.jpo.env.messaging.EnvironmentMessageConsumer;

import java.util.Collection;

public interface ScenarioEntityChangeSequenceService
{
    /**
     * Every item's number in the scenario, grouped by target type; a scenario with no numbered
     * items gives an empty sequence.
     */
    ScenarioChangeSequence getAll(ConnectionAdapter connection, long scenarioId);

    /**
     * Gives each item the next change number of the scenario's items of the type and returns their new numbers.
     */
    ScenarioChangeSequence increment(ConnectionAdapter connection, long scenarioId, ScenarioEntityTargetType targetType,
                                     Collection<String> itemKeys);

    /**
     * The highest change number of the scenario's items of the type; 0 when it changed none.
     */
    long getLast(ConnectionAdapter connection, long scenarioId, ScenarioEntityTargetType targetType);

    /**
     * Tells the consumer each change number an issue or issue link of a scenario gets, as it gets it.
     */
    void addIssueChangeListener(EnvironmentMessageConsumer<KeySequence> listener);
}
