/*
 * Adds rank and links to the field view of ScenarioIssueRow.
 */
package com.atlassian.rm.jpo.core.scenario.issue.data;

import com.atlassian.rm.jpo.core.scenario.issue.ScenarioIssueRow;
import com.atlassian.rm.jpo.core.scenario.issuelink.data.ScenarioIssueLink;

import java.util.List;
import java.util.Optional;

/**
 * A scenario's issue row with the issue's rank and the scenario's links from or to it.
 */
public interface EnrichedScenarioIssueRow extends ScenarioIssueRow
{
    /**
     * Empty for rows built from links alone by DefaultEnrichedScenarioIssueRow.
     */
    Optional<String> getRank();

    List<ScenarioIssueLink> getIssueLinks();
}
