/*
 * A scenario's issue link change, as a record whose components are named as getters, so the
 * generated accessors read getItemKey(), getType() and so on.
 */
package com.atlassian.rm.jpo.core.scenario.issuelink.data;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;

/**
 * A scenario's change of a link between two issues, of a host link type.
 */
public record ScenarioIssueLink(String getItemKey, ScenarioType getScenarioType, String getSourceItemKey, String getTargetItemKey,
                                long getType) implements ScenarioEntity
{
    /**
     * What a link is besides its ends: its host link type.
     */
    public long getDescription()
    {
        return getType;
    }
}
