/*
 * JSON body for deleting several scenario items by key in one batch; the plan and scenario ids
 * come from the base class.
 */
package com.atlassian.rm.jpo.rest.common;

import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioItemDeleteRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultBatchScenarioItemDeleteRequest;
import com.google.gson.annotations.Expose;

import java.util.List;

public class GsonScenarioItemDeleteRequest extends GsonScenarioRequest
{
    @Expose
    private List<String> itemKeys;

    public BatchScenarioItemDeleteRequest toSystemRequest()
    {
        // The item keys pass through as received, so a body without itemKeys hands null to the
        // batch request.
        return new DefaultBatchScenarioItemDeleteRequest(getScenario(), itemKeys);
    }
}
