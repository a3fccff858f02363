/*
 * Builds the optional Lucene permission queries used when loading issues: one limiting issues to
 * projects the current user may see, and one for scenario items. Each public method chooses
 * between a variant restricted to the given relevant project ids and an unrestricted variant,
 * based on environment support and a feature flag. The project permission query is empty unless
 * the setting is CurrentUser. A scenario query is built only when a permission query exists, and
 * in the unrestricted variant only when a clause on just the project field can be extracted from
 * it.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.permission;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.core.issue.querying.QueryPermissionSettings;
import com.atlassian.rm.jpo.env.features.EnvironmentFeatureService;
import com.atlassian.rm.jpo.env.lucene.EnvironmentLuceneQueryService;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.issueloading.lucene.issue.scenario.ScenarioMarkerService;
import com.google.common.annotations.VisibleForTesting;

import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component ( "com.atlassian.rm.jpo.issueloading.lucene.issue.querying.permission.DefaultRestrictedProjectPermissionQueryParser")
public class DefaultRestrictedProjectPermissionQueryParser implements RestrictedProjectPermissionQueryParser
{
    // Field name for the OR-of-terms over relevant project ids in the restricted scenario query;
    // the unrestricted variant instead takes the project field name from issueFieldNaming.
    private static final String PROJECT_ID_TERM = "projid";

    private final EnvironmentIndexService indexService;
    private final EnvironmentLuceneQueryService environmentLuceneQueryService;
    private final IssueFieldNaming issueFieldNaming;
    private final ScenarioMarkerService scenarioMarkerService;
    private final EnvironmentFeatureService environmentFeatureService;

    @Autowired
    public DefaultRestrictedProjectPermissionQueryParser(
            final EnvironmentIndexService indexService,
            final EnvironmentLuceneQueryService environmentLuceneQueryService,
            final IssueFieldNaming issueFieldNaming,
            final ScenarioMarkerService scenarioMarkerService,
            EnvironmentFeatureService environmentFeatureService)
    {
        this.indexService = indexService;
        this.environmentLuceneQueryService = environmentLuceneQueryService;
        this.issueFieldNaming = issueFieldNaming;
        this.scenarioMarkerService = scenarioMarkerService;
        this.environmentFeatureService = environmentFeatureService;
    }

    @Override
    public Optional<Query> getPermissionQuery(QueryPermissionSettings permissionSettings, Set<Long> relevantProjectIds)
    {
        return isRestrictedPermissionQueryEnabled() ?
                getProjectPermissionQueryRestrictedByIssueSource(permissionSettings, relevantProjectIds) :
                getProjectPermissionQuery(permissionSettings);
    }

    @VisibleForTesting
    Optional<Query> getProjectPermissionQuery(QueryPermissionSettings permissionSettings)
    {
        // Any setting other than CurrentUser gets an empty Optional.
        if (permissionSettings == QueryPermissionSettings.CurrentUser)
        {
            return environmentLuceneQueryService.getProjectPermissionQuery();
        }
        return Optional.empty();
    }

    @VisibleForTesting
    Optional<Query> getProjectPermissionQueryRestrictedByIssueSource(
            QueryPermissionSettings permissionSettings,
            Set<Long> relevantProjectIds)
    {
        if (permissionSettings == QueryPermissionSettings.CurrentUser)
        {
            // The relevant ids are passed to the environment service, which builds the query for
            // those projects.
            return environmentLuceneQueryService.getProjectPermissionQuery(relevantProjectIds);
        }
        return Optional.empty();
    }

    @Override
    public Optional<Query> getScenarioOnlyPermissionQuery(Optional<Query> permissionQuery, Set<Long> relevantProjectIds)
    {
        return isRestrictedScenarioPermissionQueryEnabled() ?
                getScenarioOnlyPermissionQueryRestrictedByIssueSource(permissionQuery, relevantProjectIds) :
                getScenarioOnlyPermissionQuery(permissionQuery);
    }

    @VisibleForTesting
    Optional<Query> getScenarioOnlyPermissionQuery(Optional<Query> permissionQuery)
    {
        // Takes the first top-level clause that names only the project field; with none, or no
        // permission query at all, empty is returned and no scenario query is built.
        Optional<Query> scenarioOnlyPermissionQuery = getPermissionQueryParser().extractProjectIdQuery(permissionQuery);
        if (scenarioOnlyPermissionQuery.isPresent())
        {
            // Both sub-queries are mandatory, so a match must carry the scenario marker and
            // satisfy the extracted project clause.
            Query.Builder queryBuilder = indexService.getQueryBuilder();
            queryBuilder.addMandatorySubQuery(scenarioMarkerService.getQuery());
            queryBuilder.addMandatorySubQuery(scenarioOnlyPermissionQuery.get());
            scenarioOnlyPermissionQuery = Optional.of(queryBuilder.build());
        }
        return scenarioOnlyPermissionQuery;
    }

    private PermissionQueryParser getPermissionQueryParser()
    {
        // A new parser is made on each call with the project field name read at that time.
        return new PermissionQueryParser(issueFieldNaming.get().getProjectFieldName());
    }

    @VisibleForTesting
    Optional<Query> getScenarioOnlyPermissionQueryRestrictedByIssueSource(
            Optional<Query> permissionQuery,
            Set<Long> relevantProjectIds)
    {
        // Only the presence of permissionQuery is checked; its clauses are not used. Example: ids
        // {10, 20} give scenario marker AND (projid 10 OR projid 20).
        if (permissionQuery.isPresent())
        {
            Query.Factory queryFactory = indexService.getQueryFactory();
            Query.Builder queryBuilder = queryFactory.createQueryBuilder();
            queryBuilder.addMandatorySubQuery(scenarioMarkerService.getQuery());
            queryBuilder.addMandatorySubQuery(queryFactory.createDisjunctTermQuery(PROJECT_ID_TERM, relevantProjectIds));
            return Optional.of(queryBuilder.build());
        }
        return Optional.empty();
    }

    @VisibleForTesting
    boolean isRestrictedPermissionQueryEnabled()
    {
        // Restricted when the environment supports it natively or the feature flag is on.
        return environmentLuceneQueryService.isRestrictedPermissionQueryNativelySupported() ||
               environmentFeatureService.isRestrictedPermissionQueryEnabled();
    }

    @VisibleForTesting
    boolean isRestrictedScenarioPermissionQueryEnabled()
    {
        // Restricted when the project permission query cannot be parsed or the flag is on; the
        // clause-extraction path runs only when the query is parsable and the flag is off.
        return !environmentLuceneQueryService.isProjectPermissionQueryParsable() ||
               environmentFeatureService.isRestrictedPermissionQueryEnabled();
    }
}
