package com.atlassian.rm.jpo.core.scenario.xprojectversion.data;

import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;

public record CombinedCrossProjectVersionAddResponse(String getCrossProjectItemKey, ScenarioOperationResult getOperationResult)
{
}
