/*
 * Add request specialised to issue descriptions; it only forwards the scenario and description to
 * the generic base request.
 */
package com.atlassian.rm.jpo.core.scenario.issue;

import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultScenarioAddRequest;
import com.atlassian.rm.jpo.core.scenario.issue.data.ScenarioIssueDescription;

public class AddScenarioIssueRequest extends DefaultScenarioAddRequest<ScenarioIssueDescription>
{
    public AddScenarioIssueRequest(final Scenario scenario, final ScenarioIssueDescription description)
    {
        super(scenario, description);
    }
}
