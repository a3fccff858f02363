/*
 * Holds the verified count and the sequence as given. The package-private constructor means that
 * only code in this package, such as the two gatekeepers, can create one.
 */
package com.atlassian.rm.jpo.core.scenario.common.result;

import com.atlassian.rm.jpo.core.scenario.common.result.changecount.ScenarioChangeCount;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.data.ScenarioChangeSequence;

/**
 * An operation result that a gatekeeper has let through to the caller.
 */
public class VerifiedScenarioOperationResult
{
    private final ScenarioChangeCount changeCount;
    private final ScenarioChangeSequence changeSequence;

    VerifiedScenarioOperationResult(final ScenarioChangeCount changeCount, final ScenarioChangeSequence changeSequence)
    {
        this.changeCount = changeCount;
        this.changeSequence = changeSequence;
    }

    public ScenarioChangeCount getChangeCount()
    {
        return changeCount;
    }

    public ScenarioChangeSequence getChangeSequence()
    {
        return changeSequence;
    }
}
