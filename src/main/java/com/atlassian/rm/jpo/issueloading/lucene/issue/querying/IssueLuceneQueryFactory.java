/*
 * Builds the composite Lucene query for a plan from a querist context, a data configuration and a
 * filter. It translates the issue sources, derives the relevant project ids, and from those
 * derives the permission query and the scenario-only permission query. It builds the base query
 * twice, with and without the permission clause, adds an optional version-inclusion query, and
 * translates the filter. The full query combines all of these, while a second variant leaves the
 * filter out except for its issue status terms. Most derived pieces are obtained by handing a
 * supplier to the context, and the filter's subqueries are indexed by field and by group for the
 * returned DefaultIssueLuceneQuery.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.basics.issue.FilterTranslationException;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.env.jql.IssueSourceTranslationException;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.IssueSourceProjectAnalysisService;
import com.atlassian.rm.jpo.issueloading.lucene.issue.calculation.AssignmentMarkerService;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.enrichment.EnrichmentMarkerService;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context.QueristContext;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.permission.RestrictedProjectPermissionQueryParser;
import com.atlassian.rm.jpo.issueloading.lucene.issue.scenario.ScenarioMarkerService;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.IssueQueryTranslator;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.TranslatedIssueQuery;
import com.atlassian.rm.jpo.issueloading.lucene.issuesource.IssueSourceTranslationResult;
import com.atlassian.rm.jpo.issueloading.lucene.issuesource.IssueSourceTranslator;
import com.google.common.annotations.VisibleForTesting;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A factory class. The factory itself is stateless, you need to give nearly all relevant informations in order to create
 * a plan querying. This way the factory can be a part of the spring architecture.
 */
@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneQueryFactory")
public class IssueLuceneQueryFactory
{
    private static final Log LOGGER = Log.with(IssueLuceneQueryFactory.class);
    private final EnvironmentIndexService indexService;
    private final IssueQueryTranslator filterTranslator;
    private final IssueSourceTranslator issueSourceTranslator;
    private final PlanExclusionQueryFactory exclusionQueryFactory;
    private final IncludedVersionsQueryFactory includedVersionsQueryFactory;
    /**
     * Supplies the index field names for issue status and fix version, which are used when
     * building the filter-free query and the per-field index.
     */
    private final IssueFieldNaming issueFieldNaming;
    private final ScenarioMarkerService scenarioMarkerService;
    private final EnrichmentMarkerService enrichmentMarkerService;
    private final AssignmentMarkerService assignmentMarkerService;
    private final RestrictedProjectPermissionQueryParser restrictedProjectPermissionQueryParser;
    private final IssueSourceProjectAnalysisService issueSourceProjectAnalysisService;

    @Autowired
    IssueLuceneQueryFactory(final EnvironmentIndexService indexService,
                            final IssueQueryTranslator filterTranslator,
                            final IssueSourceTranslator issueSourceTranslator,
                            final PlanExclusionQueryFactory exclusionQueryFactory,
                            final IncludedVersionsQueryFactory includedVersionsQueryFactory,
                            final IssueFieldNaming issueFieldNaming,
                            final ScenarioMarkerService scenarioMarkerService,
                            final EnrichmentMarkerService enrichmentMarkerService,
                            final AssignmentMarkerService assignmentMarkerService,
                            final RestrictedProjectPermissionQueryParser restrictedProjectPermissionQueryParser,
                            final IssueSourceProjectAnalysisService issueSourceProjectAnalysisService)

    {
        this.indexService = indexService;
        this.filterTranslator = filterTranslator;
        this.issueSourceTranslator = issueSourceTranslator;
        this.exclusionQueryFactory = exclusionQueryFactory;
        this.includedVersionsQueryFactory = includedVersionsQueryFactory;
        this.issueFieldNaming = issueFieldNaming;
        this.scenarioMarkerService = scenarioMarkerService;
        this.enrichmentMarkerService = enrichmentMarkerService;
        this.assignmentMarkerService = assignmentMarkerService;
        this.restrictedProjectPermissionQueryParser = restrictedProjectPermissionQueryParser;
        this.issueSourceProjectAnalysisService = issueSourceProjectAnalysisService;
    }

    /**
     * The steps depend on each other in order: project ids feed the permission query, and the
     * permission query feeds the scenario-only permission query. Translation exceptions from the
     * source or filter translators are not caught here and reach the caller.
     */
    public IssueLuceneQuery create(final QueristContext context, final LuceneIssueQueryDataConfiguration dataConfiguration, final IssueQueryFilter filter) throws IssueSourceTranslationException, FilterTranslationException
    {
        final IssueSourceTranslationResult issueSourceTranslationResult = issueSourceTranslator.translate(context.getIssueSources(),
                dataConfiguration.getIgnorePermissions());
        Set<Long> relevantProjectIds = getRelevantProjectIds(context, dataConfiguration);
        final Optional<Query> permissionQuery = getPermissionQuery(context, relevantProjectIds);
        final Optional<Query> scenarioOnlyPermissionQuery = getScenarioOnlyPermissionQuery(context, relevantProjectIds, permissionQuery);
        final Query baseQueryWithPermissions = createBaseQuery(context, dataConfiguration, permissionQuery,
                issueSourceTranslationResult);
        // Reuses the same source translation result, so the two base queries differ only in the
        // permission clause.
        final Query baseQueryWithoutPermissions = createBaseQuery(context, dataConfiguration, Optional.empty(), issueSourceTranslationResult);
        final Optional<Query> versionInclusionQuery = getVersionInclusionQuery(context);

        final TranslatedIssueQuery translatedFilterQuery = filterTranslator.translate(context, dataConfiguration, filter);

        // Both builders start from the permission-aware base query and both get the version
        // inclusion query when present, so the filter is what separates them.
        final Query.Builder fullQuery = indexService.getQueryBuilder();
        final Query.Builder fullQueryWithoutFilter = indexService.getQueryBuilder();
        fullQuery.addMandatorySubQuery(baseQueryWithPermissions);
        fullQueryWithoutFilter.addMandatorySubQuery(baseQueryWithPermissions);
        if (versionInclusionQuery.isPresent())
        {
            fullQuery.addMandatorySubQuery(versionInclusionQuery.get());
            fullQueryWithoutFilter.addMandatorySubQuery(versionInclusionQuery.get());
        }
        // Only the full query receives the filter; the variant without it serves counts over the
        // unfiltered set.
        fullQuery.addMandatorySubQuery(translatedFilterQuery.getLuceneQuery());

        // We need to register all status queries from filter to the set of queries without filter
        final String issueStatusFieldName = issueFieldNaming.get().getIssueStatusFieldName();
        // Status terms are the one part of the filter kept in the unfiltered query, each added as
        // a mandatory clause; if the filter never uses the status field, nothing is added.
        if (translatedFilterQuery.getFieldsInQuery().contains(issueStatusFieldName))
        {
            Set<Query> issueStatusSubQueries = translatedFilterQuery.getSubQueriesForField(issueStatusFieldName);
            for (Query issueStatusQuery : issueStatusSubQueries)
            {
                fullQueryWithoutFilter.addMandatorySubQuery(issueStatusQuery);
            }
        }


        // Maps each field the filter uses to that field's subqueries, backing per-field lookups on
        // the returned query.
        final Map<String, Set<Query>> queriesByField = new HashMap<>();
        for (String filterField : translatedFilterQuery.getFieldsInQuery())
        {
            queriesByField.put(filterField, translatedFilterQuery.getSubQueriesForField(filterField));
        }

        // Indexes the subqueries by filter group; groups come only from the translated filter, and
        // the version inclusion query is never placed here.
        final Map<String, Set<Query>> queriesByGroup = new HashMap<>();
        for (String filterGroup : translatedFilterQuery.getGroupsInQuery())
        {
            queriesByGroup.put(filterGroup, translatedFilterQuery.getSubQueriesForGroup(filterGroup));
        }

        // If we have a version inclusion query defined, we need to add it also to our category map
        // under the fix version field
        if (versionInclusionQuery.isPresent())
        {
            final String fixVersionFieldName = issueFieldNaming.get().getFixVersionFieldName();
            // With no fix-version entry yet, a mutable HashSet holding just the inclusion query is
            // stored; otherwise the inclusion query is added to the set already stored for that
            // field.
            if (!queriesByField.containsKey(fixVersionFieldName))
            {
                queriesByField.put(fixVersionFieldName, new HashSet<>(Arrays.asList(versionInclusionQuery.get())));
            }
            else
            {
                queriesByField.get(fixVersionFieldName).add(versionInclusionQuery.get());
            }
        }

        // Both full-query builders are built only now, after every mandatory clause has been
        // added.
        return new DefaultIssueLuceneQuery(fullQuery.build(), fullQueryWithoutFilter.build(),
                baseQueryWithPermissions, baseQueryWithoutPermissions, permissionQuery, scenarioOnlyPermissionQuery,
                translatedFilterQuery, issueSourceTranslationResult.getIssueSourceQueryMap(), queriesByField, queriesByGroup);
    }

    /**
     * Builds an outer query from four optional clauses. The first is the environment-relevant
     * issues: the source query, the permission query if given, minus plan exclusions. The other
     * three are the scenario, assignment and enrichment marker queries. Because these clauses sit
     * side by side as optional rather than mandatory, the marker queries are not nested under the
     * issue-source and permission restriction.
     */
    private Query createBaseQuery(final QueristContext context,
                                  final IssueQueryDataConfiguration dataConfiguration,
                                  final Optional<Query> permissionQuery,
                                  final IssueSourceTranslationResult issueSourceTranslationResult)
    {
        final Query.Builder jiraRelevantBaseQuery = indexService.getQueryBuilder();
        jiraRelevantBaseQuery.addMandatorySubQuery(issueSourceTranslationResult.getFullQuery());
        if (permissionQuery.isPresent())
        {
            jiraRelevantBaseQuery.addMandatorySubQuery(permissionQuery.get());
        }

        // Plan exclusions apply only when the data configuration does not ask for excluded issues.
        // If the context's supplier yields no exclusion query, no clause is added.
        if (!dataConfiguration.getIncludeExcluded())
        {
            final Optional<Query> planExclusionQuery = context.getExclusionQuery(
                    () -> (exclusionQueryFactory.getExclusionQuery(context.getPlanId())));
            if (planExclusionQuery.isPresent())
            {
                // The exclusion is a negated clause of the inner query only, so it does not touch
                // the marker clauses added to the outer query.
                jiraRelevantBaseQuery.addExcludedQuery(planExclusionQuery.get());
            }
        }

        final Query.Builder baseQuery = indexService.getQueryBuilder();
        baseQuery.addOptionalSubQuery(jiraRelevantBaseQuery.build());
        baseQuery.addOptionalSubQuery(scenarioMarkerService.getQuery());
        baseQuery.addOptionalSubQuery(assignmentMarkerService.getQuery());
        baseQuery.addOptionalSubQuery(enrichmentMarkerService.getQuery());

        return baseQuery.build();
    }

    /**
     * The parser call is handed to the context as a supplier instead of being run here. An empty
     * result means the base query gets no permission clause.
     */
    @VisibleForTesting
    Optional<Query> getPermissionQuery(final QueristContext context, final Set<Long> projectIds)
    {
        return context.getPermissionQuery(() ->
                (restrictedProjectPermissionQueryParser.getPermissionQuery(context.getPermissionSettings(), projectIds)));
    }

    /**
     * Takes the permission query already computed, which is why create must obtain the permission
     * query before calling this.
     */
    @VisibleForTesting
    Optional<Query> getScenarioOnlyPermissionQuery(final QueristContext context, final Set<Long> projectIds, final Optional<Query> permissionQuery)
    {
        return context.getScenarioOnlyPermissionQuery(() ->
                restrictedProjectPermissionQueryParser.getScenarioOnlyPermissionQuery(permissionQuery, projectIds));
    }

    /**
     * Scenario id comes from the data configuration and issue sources from the context; the result
     * feeds both permission queries.
     */
    @VisibleForTesting
    Set<Long> getRelevantProjectIds(final QueristContext context, final LuceneIssueQueryDataConfiguration dataConfiguration)
    {
        return context.getRelevantProjectIds(() -> {
            // getProjectIds may throw all kinds of exceptions, so fall back to an empty set
            try
            {
                return issueSourceProjectAnalysisService.getProjectIds(
                        dataConfiguration.getScenarioId(),
                        context.getIssueSources(),
                        true);
            }
            catch (Exception ex)
            {
                LOGGER.warn("Couldn't find relevant projectIds, returning empty set!", ex);
                // Falls back to an empty set, so a failing project analysis reaches the permission
                // parser as no project ids instead of aborting create.
                return Collections.emptySet();
            }
        });
    }

    /**
     * Uses the context's excluded-versions flag and included versions. An empty result leaves both
     * full queries and the fix-version entry unchanged.
     */
    private Optional<Query> getVersionInclusionQuery(final QueristContext context)
    {
        return context.getVersionInclusionQuery(() ->
        {
            return includedVersionsQueryFactory.createQuery(context.hasExcludedVersions(),
                    context.getIncludedVersions());
        });
    }

}
