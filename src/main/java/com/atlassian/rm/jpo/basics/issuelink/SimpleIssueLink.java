/*
 * A directed link between two plan items, each named by its item key, with the scenario change, if
 * any, that produced it.
 */
package com.atlassian.rm.jpo.basics.issuelink;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;

import java.util.Optional;

/**
 * A link from one plan item to another, of a host link type.
 */
public interface SimpleIssueLink
{
    String getItemKey();

    String getTargetItemKey();

    /**
     * How a scenario changed the link; empty for a link of the host.
     */
    Optional<ScenarioType> getScenarioType();
}
