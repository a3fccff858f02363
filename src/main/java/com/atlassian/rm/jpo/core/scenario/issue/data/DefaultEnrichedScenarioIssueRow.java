/*
 * Holds a scenario issue row together with the issue's rank and its scenario links, in final
 * fields set once by the constructors. Both public constructors funnel into the private one, which
 * stores every argument as given, without copying or null checks.
 */
package com.atlassian.rm.jpo.core.scenario.issue.data;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.issue.ScenarioIssueRow;
import com.atlassian.rm.jpo.core.scenario.issuelink.data.ScenarioIssueLink;

import java.util.List;
import java.util.Optional;

public class DefaultEnrichedScenarioIssueRow implements EnrichedScenarioIssueRow
{
    private final String id;
    private final String itemKey;
    private final String combinedKey;
    private final ScenarioType scenarioType;
    private final ScenarioIssueDescription fields;
    private final Optional<String> rank;
    private final List<ScenarioIssueLink> issueLinks;

    /**
     * Takes the five identity and field values out of an existing row. The description object is
     * stored as row.getFields() returned it, so later setters on it show through getFields and
     * every default getter of this row.
     */
    public DefaultEnrichedScenarioIssueRow(final ScenarioIssueRow row, final Optional<String> rank, final List<ScenarioIssueLink> issueLinks)
    {
        this(row.getId(), row.getItemKey(), row.getCombinedKey(), row.getScenarioType(), row.getFields(), rank, issueLinks);
    }

    /**
     * An issue the scenario changed only the links of.
     */
    public DefaultEnrichedScenarioIssueRow(final String itemKey, final String combinedKey, final ScenarioType scenarioType,
                                           final List<ScenarioIssueLink> issueLinks)
    {
        // id is set equal to combinedKey, so getId and getCombinedKey return the same string. The
        // fresh description leaves every field unchanged, and the rank is empty.
        this(combinedKey, itemKey, combinedKey, scenarioType, new ScenarioIssueDescription(), Optional.empty(), issueLinks);
    }

    private DefaultEnrichedScenarioIssueRow(final String id, final String itemKey, final String combinedKey, final ScenarioType scenarioType,
                                            final ScenarioIssueDescription fields, final Optional<String> rank,
                                            final List<ScenarioIssueLink> issueLinks)
    {
        this.id = id;
        this.itemKey = itemKey;
        this.combinedKey = combinedKey;
        this.scenarioType = scenarioType;
        this.fields = fields;
        this.rank = rank;
        this.issueLinks = issueLinks;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getItemKey()
    {
        return itemKey;
    }

    @Override
    public String getCombinedKey()
    {
        return combinedKey;
    }

    @Override
    public ScenarioType getScenarioType()
    {
        return scenarioType;
    }

    @Override
    public ScenarioIssueDescription getFields()
    {
        return fields;
    }

    @Override
    public Optional<String> getRank()
    {
        return rank;
    }

    @Override
    public List<ScenarioIssueLink> getIssueLinks()
    {
        // Returned as stored; the list is whatever the caller passed in.
        return issueLinks;
    }
}
