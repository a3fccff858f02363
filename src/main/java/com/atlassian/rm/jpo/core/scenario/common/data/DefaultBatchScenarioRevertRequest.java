/*
 * Plain holder for a revert request. All three values are stored as given, so the caller's list
 * and sequence are shared with this object.
 */
package com.atlassian.rm.jpo.core.scenario.common.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.data.ScenarioChangeSequence;

import java.util.List;

public class DefaultBatchScenarioRevertRequest implements BatchScenarioRevertRequest
{
    private final Scenario scenario;
    private final List<String> itemKeys;
    private final ScenarioChangeSequence expectedChangeSequence;

    /**
     * The commit service builds one for each updated item, with a one-key list and a fresh empty
     * sequence.
     */
    public DefaultBatchScenarioRevertRequest(final Scenario scenario, final List<String> itemKeys,
                                             final ScenarioChangeSequence expectedChangeSequence)
    {
        this.scenario = scenario;
        this.itemKeys = itemKeys;
        this.expectedChangeSequence = expectedChangeSequence;
    }

    @Override
    public Scenario getScenario()
    {
        return scenario;
    }

    @Override
    public List<String> getItemKeys()
    {
        return itemKeys;
    }

    @Override
    public ScenarioChangeSequence getExpectedChangeSequence()
    {
        return expectedChangeSequence;
    }
}
