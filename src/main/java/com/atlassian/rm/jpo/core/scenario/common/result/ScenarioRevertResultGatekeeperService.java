/*
 * Performs the same steps as the operation gatekeeper, but is used for reverts. The change count
 * goes through ScenarioChangeCountGatekeeperService for the scenario, and the result is wrapped in
 * a VerifiedScenarioOperationResult, which only code in this package can create.
 */
package com.atlassian.rm.jpo.core.scenario.common.result;

import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.core.scenario.common.result.changecount.ScenarioChangeCountGatekeeperService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Lets a revert's result through to the caller with only the reverted items of the scenario.
 */
@Component("com.atlassian.rm.jpo.core.scenario.common.result.ScenarioRevertResultGatekeeperService")
public class ScenarioRevertResultGatekeeperService
{
    private final ScenarioChangeCountGatekeeperService changeCountGatekeeperService;

    @Autowired
    public ScenarioRevertResultGatekeeperService(final ScenarioChangeCountGatekeeperService changeCountGatekeeperService)
    {
        this.changeCountGatekeeperService = changeCountGatekeeperService;
    }

    public VerifiedScenarioOperationResult verify(final Scenario scenario, final ScenarioOperationResult result)
    {
        // The count is filtered, while the change sequence object is handed on untouched and still
        // shared with the input result.
        return new VerifiedScenarioOperationResult(changeCountGatekeeperService.verify(scenario, result.getChangeCount()),
                result.getChangeSequence());
    }
}
