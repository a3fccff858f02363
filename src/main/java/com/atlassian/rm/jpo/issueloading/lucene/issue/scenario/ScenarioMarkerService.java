/*
 * Provides, as a Spring component, a DocumentMarkerService over the environment index service
 * under the name "scenario". Every method is inherited unchanged.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.scenario;

import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.issueloading.lucene.common.DocumentMarkerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.scenario.ScenarioMarkerService")
public class ScenarioMarkerService extends DocumentMarkerService
{
    @Autowired
    public ScenarioMarkerService(final EnvironmentIndexService indexService)
    {
        super(indexService, "scenario");
    }
}
