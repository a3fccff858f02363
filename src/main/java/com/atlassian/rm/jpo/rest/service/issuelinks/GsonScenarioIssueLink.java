/*
 * JSON form of a scenario issue link that carries the scenario type as its enum name.
 */
package com.atlassian.rm.jpo.rest.service.issuelinks;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.issuelink.data.ScenarioIssueLink;
import com.google.gson.annotations.Expose;

public class GsonScenarioIssueLink
{
    @Expose
    private String itemKey;
    @Expose
    private String scenarioType;
    @Expose
    private String sourceItemKey;
    @Expose
    private String targetItemKey;
    @Expose
    private long type;

    public GsonScenarioIssueLink(final ScenarioIssueLink link)
    {
        itemKey = link.getItemKey();
        // Stored as the constant's name so that the JSON holds a plain string.
        scenarioType = link.getScenarioType().name();
        sourceItemKey = link.getSourceItemKey();
        targetItemKey = link.getTargetItemKey();
        type = link.getType();
    }

    public String getItemKey()
    {
        return itemKey;
    }

    public ScenarioIssueLink toSystemEntity()
    {
        // valueOf throws IllegalArgumentException for a name that matches no constant, and
        // NullPointerException when the field was missing.
        return new ScenarioIssueLink(itemKey, ScenarioType.valueOf(scenarioType), sourceItemKey, targetItemKey, type);
    }
}
