/*
 * Runs a result's change count through ScenarioChangeCountGatekeeperService for the given scenario
 * and wraps it with the change sequence. It shares a package with VerifiedScenarioOperationResult,
 * whose package-private constructor stops code outside the package from creating one.
 */
package com.atlassian.rm.jpo.core.scenario.common.result;

import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.core.scenario.common.result.changecount.ScenarioChangeCountGatekeeperService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Lets an operation's result through to the caller with only the changes of the scenario.
 */
@Component("com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResultGatekeeperService")
public class ScenarioOperationResultGatekeeperService
{
    private final ScenarioChangeCountGatekeeperService changeCountGatekeeperService;

    @Autowired
    public ScenarioOperationResultGatekeeperService(final ScenarioChangeCountGatekeeperService changeCountGatekeeperService)
    {
        this.changeCountGatekeeperService = changeCountGatekeeperService;
    }

    public VerifiedScenarioOperationResult verify(final Scenario scenario, final ScenarioOperationResult result)
    {
        // Only the count is verified; the change sequence is passed on as the very same object,
        // unfiltered.
        return new VerifiedScenarioOperationResult(changeCountGatekeeperService.verify(scenario, result.getChangeCount()),
                result.getChangeSequence());
    }
}
