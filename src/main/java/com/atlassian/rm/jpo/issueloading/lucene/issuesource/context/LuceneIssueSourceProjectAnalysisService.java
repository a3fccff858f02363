/*
 * Works out which projects a set of issue sources touches. It searches the core issue index
 * through ContextLuceneQuerist for the projects of matching issues. When a scenario id is given,
 * it also adds every project id stored for that scenario. The single-source overload wraps its
 * source in a one-element list and takes the same path.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issuesource.context;

import com.atlassian.rm.common.bridges.api.SupportedVersions;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;
import com.atlassian.rm.jpo.core.scenario.issue.ScenarioIssuePersistence;
import com.atlassian.rm.jpo.issueloading.IssueSourceProjectAnalysisService;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndex;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexFactory;
import com.google.common.collect.Lists;

import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Determines the projects which are relevant for a set of issue sources
 *
 */
@Component ("com.atlassian.rm.jpo.issueloading.lucene.issuesource.context.LuceneIssueSourceProjectAnalysisService")
@SupportedVersions (all = true)
class LuceneIssueSourceProjectAnalysisService implements IssueSourceProjectAnalysisService
{
    private final IssueIndexFactory issueIndexFactory;
    private final ContextLuceneQuerist contextLuceneQuerist;
    private final ScenarioIssuePersistence scenarioIssuePersistence;

    @Autowired
    LuceneIssueSourceProjectAnalysisService(
            final IssueIndexFactory issueIndexFactory,
            final ContextLuceneQuerist contextLuceneQuerist,
            final ScenarioIssuePersistence scenarioIssuePersistence)
    {
        this.issueIndexFactory = issueIndexFactory;
        this.contextLuceneQuerist = contextLuceneQuerist;
        this.scenarioIssuePersistence = scenarioIssuePersistence;
    }

    @Override
    public Set<Long> getProjectIds(
            final Optional<Long> scenarioId,
            final Iterable<? extends IssueSourceDescription> issueSources,
            final boolean ignorePermissions) throws Exception
    {
        // A new core index handle is created on each call; the querist opens and closes its
        // reader.
        final IssueIndex coreIndex = issueIndexFactory.createCoreIssueIndex();
        // The querist returns a new HashSet, so the scenario project ids can be added to it in
        // place.
        final Set<Long> projectIds = contextLuceneQuerist.queryProjectIds(coreIndex, issueSources, ignorePermissions);

        if (scenarioId.isPresent())
        {
            // Scenario projects are added whatever ignorePermissions is, and any overlap
            // collapses: indexed {10, 11} plus scenario {11, 12} gives {10, 11, 12}.
            projectIds.addAll(scenarioIssuePersistence.getAllProjectIdsInScenario(scenarioId.get()));
        }
        return projectIds;
    }

    @Override
    public Set<Long> getProjectIds(
            final Optional<Long> scenarioId, final IssueSourceDescription issueSource, final boolean ignorePermissions) throws Exception
    {
        return getProjectIds(scenarioId, Lists.newArrayList(issueSource), ignorePermissions);
    }
}
