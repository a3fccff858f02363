/*
 * Validates the plan and scenario a page request names, then stores what the page needs for the
 * rest of that request. load checks, in order, that the plan exists, that the scenario belongs to
 * it, and that the plan's projects stay within the configured limit, throwing on the first
 * failure. Only then does it put the result in a request-scoped cache under one fixed key.
 * getLoaded reads that entry back, so it is empty until load succeeds in the current request.
 */
package com.atlassian.rm.jpo.plugin.views.plan.common;

import com.atlassian.rm.common.env.cache.EnvironmentCacheFactory;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.issuesource.ProjectLimitExceededException;
import com.atlassian.rm.jpo.basics.scenario.ScenarioNotFoundException;
import com.atlassian.rm.jpo.core.configuration.ConfigurationService;
import com.atlassian.rm.jpo.core.issuesource.context.IssueSourceContextService;
import com.atlassian.rm.jpo.core.plan.PlanService;
import com.atlassian.rm.jpo.core.plan.data.DeepPlan;
import com.atlassian.rm.jpo.core.scenario.ScenarioPersistence;
import com.atlassian.rm.jpo.plugin.views.common.data.PlanNotFoundException;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Loads the plan and scenario a page opens and keeps them for the rest of the request.
 */
@Component("com.atlassian.rm.jpo.plugin.views.plan.common.CachedPlanInformationComponent")
public class CachedPlanInformationComponent
{
    /**
     * A single key, so the cache holds at most one loaded plan per request and a second successful
     * load replaces the first.
     */
    private static final String CURRENT = "current";

    private final EnvironmentCacheFactory environmentCacheFactory;
    private final PlanService planService;
    private final DatabaseProvider databaseProvider;
    private final ScenarioPersistence scenarioPersistence;
    private final IssueSourceContextService issueSourceContextService;
    private final ConfigurationService configurationService;

    @Autowired
    public CachedPlanInformationComponent(final EnvironmentCacheFactory environmentCacheFactory, final PlanService planService,
                                          final DatabaseProvider databaseProvider, final ScenarioPersistence scenarioPersistence,
                                          final IssueSourceContextService issueSourceContextService, final ConfigurationService configurationService)
    {
        this.environmentCacheFactory = environmentCacheFactory;
        this.planService = planService;
        this.databaseProvider = databaseProvider;
        this.scenarioPersistence = scenarioPersistence;
        this.issueSourceContextService = issueSourceContextService;
        this.configurationService = configurationService;
    }

    public CachedPlanInformation load(final long planId, final long scenarioId) throws Exception
    {
        final DeepPlan plan = planService.getPlan(planId).orElseThrow(() -> new PlanNotFoundException("Could not load plan " + planId));
        // Scenario ids are read from the database on every call. A scenario id that belongs to
        // another plan fails here exactly like an unknown one.
        if (!databaseProvider.run(connection -> scenarioPersistence.getAllScenarioIdsForPlan(connection, planId)).contains(scenarioId))
        {
            throw new ScenarioNotFoundException();
        }
        // No configured limit means any number of projects passes.
        final Optional<Long> projectLimit = configurationService.get().getProjectLimit();
        // Issue sources that resolve to no project set count as zero projects.
        final int projects = issueSourceContextService.getProjectIdsForIssueSourcesWithoutFallback(plan.getIssueSources(), true).map(Set::size).orElse(0);
        // Only a count strictly above the limit fails: with a limit of 100, 100 projects pass and
        // 101 throw.
        if (projectLimit.isPresent() && projects > projectLimit.get())
        {
            throw new ProjectLimitExceededException("Plan " + planId + " takes issues from " + projects + " projects, over the limit of " + projectLimit.get());
        }
        final CachedPlanInformation information = new CachedPlanInformation(plan.getTitle(), scenarioId);
        // Cached only after every check has passed, so a failed load leaves any earlier entry of
        // this request in place.
        cache().put(CURRENT, information);
        return information;
    }

    public Optional<CachedPlanInformation> getLoaded()
    {
        // Empty when load has not run, or has only failed, during this request.
        return Optional.ofNullable(cache().get(CURRENT));
    }

    private Map<String, CachedPlanInformation> cache()
    {
        // Looked up on every call rather than kept in a field, because the map belongs to the
        // current request.
        return environmentCacheFactory.getRequestCache(CachedPlanInformationComponent.class.getName());
    }
}
