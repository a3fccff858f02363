/*
 * Extends an issue query configuration with the plan and scenario the query runs for and a given
 * set of explicitly included fields.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.configuration;

import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;

import java.util.Optional;
import java.util.Set;

public class LuceneIssueQueryDataConfiguration extends IssueQueryDataConfiguration
{
    private final Optional<Long> planId;
    private final Optional<Long> scenarioId;

    LuceneIssueQueryDataConfiguration(final IssueQueryDataConfiguration dataConfiguration, final Optional<Long> planId,
                                      final Optional<Long> scenarioId, final Set<String> explicitlyIncludedFields)
    {
        super(dataConfiguration);
        this.planId = planId;
        this.scenarioId = scenarioId;
        // Replaces whatever field set the copied configuration held, so the set passed in is the
        // one this configuration keeps.
        setExplicitlyIncludedFields(explicitlyIncludedFields);
    }

    public Optional<Long> getPlanId()
    {
        return planId;
    }

    public Optional<Long> getScenarioId()
    {
        return scenarioId;
    }
}
