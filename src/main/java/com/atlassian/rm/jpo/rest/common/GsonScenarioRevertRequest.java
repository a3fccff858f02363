/*
 * JSON body for reverting scenario items. It is converted into the batch revert request the
 * service layer takes, with the nested change sequence map flattened into a
 * ScenarioChangeSequence.
 */
package com.atlassian.rm.jpo.rest.common;

import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityTargetType;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioRevertRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultBatchScenarioRevertRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.data.ScenarioChangeSequence;
import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Map;

/**
 * The change sequence is the one of the last modify result the caller saw; none expects no change of the items.
 */
public class GsonScenarioRevertRequest extends GsonScenarioRequest
{
    @Expose
    private List<String> itemKeys;
    @Expose
    private Map<ScenarioEntityTargetType, Map<String, Long>> changeSequence;

    public BatchScenarioRevertRequest toSystemRequest()
    {
        final ScenarioChangeSequence expected = new ScenarioChangeSequence();
        // A body without changeSequence yields an empty expected sequence rather than null.
        if (changeSequence != null)
        {
            changeSequence.forEach((targetType, numbers) -> numbers.forEach((itemKey, number) -> expected.put(targetType, itemKey, number)));
        }
        return new DefaultBatchScenarioRevertRequest(getScenario(), itemKeys, expected);
    }
}
