/*
 * Names a scenario and the items to revert; the commit service passes one key and an empty
 * expected sequence.
 */
package com.atlassian.rm.jpo.core.scenario.common.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.data.ScenarioChangeSequence;

import java.util.List;

public interface BatchScenarioRevertRequest
{
    Scenario getScenario();

    List<String> getItemKeys();

    /**
     * The change sequence of the items as the caller last saw it.
     */
    ScenarioChangeSequence getExpectedChangeSequence();
}
