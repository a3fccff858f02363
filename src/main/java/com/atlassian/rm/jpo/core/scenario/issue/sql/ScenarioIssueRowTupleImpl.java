/*
 * Presents a stored scenario issue as a ScenarioIssueRow, delegating id, item key, scenario type
 * and fields to the wrapped issue, and carrying a combined key given by the caller unchanged.
 */
package com.atlassian.rm.jpo.core.scenario.issue.sql;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.issue.ScenarioIssueRow;
import com.atlassian.rm.jpo.core.scenario.issue.data.ScenarioIssue;
import com.atlassian.rm.jpo.core.scenario.issue.data.ScenarioIssueDescription;

public record ScenarioIssueRowTupleImpl(ScenarioIssue issue, String getCombinedKey) implements ScenarioIssueRow
{
    @Override
    public String getId()
    {
        // The row interface wants the id as text, so String.valueOf renders it.
        return String.valueOf(issue.getId());
    }

    @Override
    public String getItemKey()
    {
        return issue.getItemKey();
    }

    @Override
    public ScenarioType getScenarioType()
    {
        return issue.getScenarioType();
    }

    @Override
    public ScenarioIssueDescription getFields()
    {
        return issue.getDescription();
    }
}
