/*
 * Builds the index query configuration from a plain one. The scenario variant takes the plan and
 * scenario ids from the scenario and delegates to the main variant. The main variant fills in a
 * default field set when the caller named no fields.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.configuration;

import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public final class LuceneIssueQueryDataConfigurationBuilder
{
    private LuceneIssueQueryDataConfigurationBuilder()
    {
    }

    public static LuceneIssueQueryDataConfiguration create(final Optional<Scenario> scenario, final IssueQueryDataConfiguration dataConfiguration,
                                                           final IssueFieldNamingDefinition fieldNaming)
    {
        // Passes no program id. An absent scenario gives neither a plan id nor a scenario id.
        return create(scenario.map(Scenario::getPlanId), Optional.empty(), scenario.map(Scenario::getScenarioId), dataConfiguration,
                fieldNaming);
    }

    /**
     * When the configuration names no fields beyond the host's, the enrichment's issue links and issue properties
     * are loaded.
     */
    public static LuceneIssueQueryDataConfiguration create(final Optional<Long> planId, final Optional<Long> programId,
                                                           final Optional<Long> scenarioId, final IssueQueryDataConfiguration dataConfiguration,
                                                           final IssueFieldNamingDefinition fieldNaming)
    {
        Set<String> fields = dataConfiguration.getExplicitlyIncludedFields();
        // Only an empty set triggers the default. Naming even one field replaces the whole default
        // list, so none of the link or property fields below are loaded unless named.
        if (fields.isEmpty())
        {
            // A new mutable set built on every call, so no two configurations share it.
            fields = new HashSet<>(List.of(fieldNaming.getIssueLinkFieldName(), fieldNaming.getTeamIdFieldName(),
                    fieldNaming.getResourcesFieldName(), fieldNaming.getThemesFieldName(), fieldNaming.getJpoParentFieldName(),
                    fieldNaming.getLaterReleaseFieldName(), fieldNaming.getExcludedForPlansFieldName(),
                    fieldNaming.getDistributionFieldName(), fieldNaming.getOriginalDistributionFieldName(),
                    fieldNaming.getEarliestStartFieldName(), fieldNaming.getOriginalStoryPointsFieldName(),
                    fieldNaming.getBaselineStartFieldName(), fieldNaming.getBaselineEndFieldName()));
        }
        return new LuceneIssueQueryDataConfiguration(dataConfiguration, planId, scenarioId, fields);
    }
}
