/*
 * Builds an index query that keeps every issue except those in an excluded status. The excluded
 * set is the directly excluded statuses plus every status that belongs to an excluded status
 * category. A present plan id supplies both sets from persistence; otherwise they come from the UI
 * filter, packed by getQueryValue into an ExclusionsFilterConfiguration. Category ids are expanded
 * to status ids using the full status list from the environment. Each resulting id becomes an
 * excluded term clause next to a match-all clause, and a false feature check produces no query at
 * all.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation.data.translators;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.basics.issue.FilterTranslationException;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.core.status.ExcludedStatusPersistence;
import com.atlassian.rm.jpo.core.statuscategory.ExcludedStatusCategoryPersistence;
import com.atlassian.rm.jpo.env.features.EnvironmentFeatureService;
import com.atlassian.rm.jpo.env.issuestatus.EnvironmentIssueStatusService;
import com.atlassian.rm.jpo.env.issuestatus.IssueStatus;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators.IssueSubQueryTranslator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A subquery translator for exclusion of issue statuses
 */
@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.translation.data.translators.ExcludedStatusFilterTranslator")
class ExcludedStatusFilterTranslator implements IssueSubQueryTranslator<ExclusionsFilterConfiguration>
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ExcludedStatusFilterTranslator.class);

    private final EnvironmentIssueStatusService environmentIssueStatusService;
    private final EnvironmentIndexService environmentIndexService;
    private final ExcludedStatusPersistence excludedStatusPersistence;
    private final ExcludedStatusCategoryPersistence excludedStatusCategoryPersistence;
    private final EnvironmentFeatureService environmentFeatureService;

    @Autowired
    public ExcludedStatusFilterTranslator(EnvironmentIssueStatusService environmentIssueStatusService,
            EnvironmentIndexService environmentIndexService, ExcludedStatusPersistence excludedStatusPersistence,
            ExcludedStatusCategoryPersistence excludedStatusCategoryPersistence,
            EnvironmentFeatureService environmentFeatureService)
    {
        this.environmentIssueStatusService = environmentIssueStatusService;
        this.environmentIndexService = environmentIndexService;
        this.excludedStatusPersistence = excludedStatusPersistence;
        this.excludedStatusCategoryPersistence = excludedStatusCategoryPersistence;
        this.environmentFeatureService = environmentFeatureService;
    }

    @Override
    public Set<String> getAffectedFieldNames(IssueFieldNamingDefinition fieldNaming)
    {
        // Only the status field is touched, because category exclusions are also expressed as
        // status terms.
        return new HashSet<>(Arrays.asList(fieldNaming.getIssueStatusFieldName()));
    }

    @Override
    public Optional<ExclusionsFilterConfiguration> getQueryValue(IssueQuery issueQuery,
            IssueQueryDataConfiguration configuration, IssueQueryFilter issueQueryFilter)
    {
        // The result is always present, so translate runs for every search. The issue-type set is
        // carried along but not used here.
        return Optional
                .of(new ExclusionsFilterConfiguration(issueQuery.getPlanId(), issueQueryFilter.getExcludedStatusIds(),
                        issueQueryFilter.getExcludedStatusCategoryIds(), issueQueryFilter.getExcludedIssueTypeIds()));
    }

    @Override
    public Optional<Query> translate(IssueFieldNamingDefinition fieldNaming, ExclusionsFilterConfiguration configuration)
            throws FilterTranslationException
    {
        // With the feature check false, this returns Optional.empty(), so no status exclusion is
        // applied.
        if (!environmentFeatureService.isNewPlanWizardEnabled())
        {
            return Optional.empty();
        }

        Query.Factory factory = environmentIndexService.getQueryFactory();
        Query.Builder query = factory.createQueryBuilder();
        // The match-all optional clause gives the excluded clauses something to subtract from, so
        // an empty exclusion set matches every issue.
        query.addOptionalSubQuery(factory.createMatchAllQuery());
        try
        {
            Set<Long> excludedStatuses = new HashSet<>();
            Set<Long> excludedStatusCategories = new HashSet<>();
            // When a plan id is present, both sets come from persistence for that plan, even if
            // empty, and the filter's sets are ignored. Without a plan, each absent filter set
            // stays empty.
            if (configuration.getPlanId().isPresent())
            {
                excludedStatuses = excludedStatusPersistence.getExcludedStatusesForPlan(configuration.getPlanId().get());
                excludedStatusCategories = excludedStatusCategoryPersistence.getExcludedStatusCategoriesForPlan(configuration.getPlanId().get());
            }
            else
            {
                if (configuration.getExcludedStatuses().isPresent())
                {
                    excludedStatuses = configuration.getExcludedStatuses().get();
                }
                if (configuration.getExcludedStatusCategories().isPresent())
                {
                    excludedStatusCategories = configuration.getExcludedStatusCategories().get();
                }
            }

            // Category expansion is skipped when no categories are excluded, which avoids fetching
            // every status.
            if (!excludedStatusCategories.isEmpty())
            {
                List<IssueStatus> allStatuses = environmentIssueStatusService.getAllIssueStatuses();
                // The lambda below can only capture an effectively final variable, so the
                // reassigned set is copied into one here.
                Set<Long> finalExcludedStatusCategories = excludedStatusCategories;
                // Keeps the statuses whose category id is in the excluded set and parses their
                // string ids. For example, categories {3} with statuses "10" and "11" in category
                // 3 add 10 and 11.
                List<Long> excludedStatusesByCategory = allStatuses.stream().filter(status -> finalExcludedStatusCategories.contains(status.getCategoryId()))
                        .map(status -> Long.parseLong(status.getId()))
                        .collect(Collectors.toList());
                // Because this is a set, a status excluded both directly and by category yields
                // only one clause.
                excludedStatuses.addAll(excludedStatusesByCategory);
            }

            for (Long statusId : excludedStatuses)
            {
                Query itemQuery = factory.createTermQuery(fieldNaming.getIssueStatusFieldName(), String.valueOf(statusId));
                query.addExcludedQuery(itemQuery);
            }
        }
        catch (DataValidationException e)
        {
            // A DataValidationException is logged, not rethrown. If it is raised before the loop,
            // the query returned below excludes nothing.
            LOGGER.error("Exception occurred while trying to retrieve all issue statuses", e);
        }
        catch (NumberFormatException e)
        {
            // A status id that is not a number fails Long.parseLong during category expansion,
            // before any clause is excluded. The result then matches every issue.
            LOGGER.error("Exception occurred while trying to parse status Id", e);
        }
        catch (Exception e)
        {
            // Any other failure is also only logged, and clauses added before it stay in the
            // returned query.
            LOGGER.error("Exception occurred in ExcludedStatusFilterTranslator", e);
        }
        return Optional.of(query.build());
    }

    @Override
    public boolean isCalculationRelevant()
    {
        return false;
    }
}
