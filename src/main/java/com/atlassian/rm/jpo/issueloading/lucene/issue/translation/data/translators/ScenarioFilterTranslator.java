/*
 * Restricts a search to scenario issues when the data configuration's scenario-only flag is set,
 * by returning the query supplied by the scenario marker service. When the flag is not set, it
 * adds no constraint.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation.data.translators;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.basics.issue.FilterTranslationException;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.scenario.ScenarioMarkerService;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators.IssueSubQueryTranslator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * if filter "just scenarios" is activated,
 * filter the query with the mark, that identifies scenario-issues.
 */
@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.translation.data.translators.ScenarioFilterTranslator")
class ScenarioFilterTranslator implements IssueSubQueryTranslator<Boolean>
{
    /**
     * Supplies the query that marks scenario issues; it is used only when the flag is true.
     */
    private final ScenarioMarkerService scenarioMarkerService;

    @Autowired
    ScenarioFilterTranslator(ScenarioMarkerService scenarioMarkerService)
    {
        this.scenarioMarkerService = scenarioMarkerService;
    }

    @Override
    public Set<String> getAffectedFieldNames(IssueFieldNamingDefinition fieldNaming)
    {
        // Reported as touching the id field; the marker query itself comes from
        // ScenarioMarkerService and is not built here.
        return new HashSet<>(Arrays.asList(fieldNaming.getIdFieldName()));
    }

    @Override
    public Optional<Boolean> getQueryValue(IssueQuery issueQuery, IssueQueryDataConfiguration configuration, IssueQueryFilter uifilter)
    {
        // Only the data configuration matters here; the issue query and the UI filter are ignored.
        return Optional.of(configuration.getScenarioOnly());
    }

    @Override
    public Optional<Query> translate(IssueFieldNamingDefinition fieldNaming, Boolean value) throws FilterTranslationException
    {
        // Null and false are treated alike: both yield Optional.empty(), so the search is not
        // narrowed. Only true returns the marker query.
        if (value != null && value)
        {
            return Optional.of(scenarioMarkerService.getQuery());
        }
        else
        {
            return Optional.empty();
        }
    }

    @Override
    public boolean isCalculationRelevant()
    {
        return false;
    }
}
