/*
 * A scenario issue's label, holding only its name.
 */
package com.atlassian.rm.jpo.core.scenario.issue.labels.data;

public record ScenarioIssueLabel(String getLabelName)
{
}
