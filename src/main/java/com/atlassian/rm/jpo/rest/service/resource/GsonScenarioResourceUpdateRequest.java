/*
 * Turns a JSON batch update of resources into the core request: one description applied to every
 * listed item key in the request's scenario.
 */
package com.atlassian.rm.jpo.rest.service.resource;

import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultBatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResourceDescription;
import com.atlassian.rm.jpo.rest.common.GsonScenarioRequest;
import com.google.gson.annotations.Expose;

import java.util.List;

public class GsonScenarioResourceUpdateRequest extends GsonScenarioRequest
{
    @Expose
    private List<String> itemKeys;
    @Expose
    private GsonScenarioResourceDescription description;

    public BatchScenarioUpdateRequest<ScenarioResourceDescription> toSystemRequest()
    {
        // A missing description fails here with a NullPointerException; itemKeys is passed through
        // as received, possibly null.
        return new DefaultBatchScenarioUpdateRequest<>(getScenario(), description.toSystemEntity(), itemKeys);
    }
}
