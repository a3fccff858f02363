/*
 * Builds an index query that keeps every issue except those whose issue type is excluded, either
 * for the query's plan or in the UI filter. getQueryValue packs the plan id and the filter's
 * exclusion sets into an ExclusionsFilterConfiguration; translate reads only the plan id and the
 * issue-type set from it. When the new-plan-wizard feature check is false, no query is produced.
 * Otherwise a match-all clause is combined with one excluded term clause per issue type id.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation.data.translators;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.basics.issue.FilterTranslationException;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.core.issuetypes.ExcludedIssueTypePersistence;
import com.atlassian.rm.jpo.env.features.EnvironmentFeatureService;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators.IssueSubQueryTranslator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.translation.data.translators.ExcludedIssueTypeFilterTranslator")
public class ExcludedIssueTypeFilterTranslator implements IssueSubQueryTranslator<ExclusionsFilterConfiguration>
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ExcludedIssueTypeFilterTranslator.class);

    private final EnvironmentIndexService environmentIndexService;
    private final ExcludedIssueTypePersistence excludedIssueTypePersistence;
    private final EnvironmentFeatureService environmentFeatureService;

    @Autowired
    public ExcludedIssueTypeFilterTranslator(EnvironmentIndexService environmentIndexService,
            ExcludedIssueTypePersistence excludedIssueTypePersistence,
            EnvironmentFeatureService environmentFeatureService)
    {
        this.environmentIndexService = environmentIndexService;
        this.excludedIssueTypePersistence = excludedIssueTypePersistence;
        this.environmentFeatureService = environmentFeatureService;
    }

    @Override
    public Set<String> getAffectedFieldNames(IssueFieldNamingDefinition fieldNaming)
    {
        // Only the issue type field is touched, matching the term queries built in translate.
        return new HashSet<>(Arrays.asList(fieldNaming.getIssueTypeFieldName()));
    }

    @Override
    public Optional<ExclusionsFilterConfiguration> getQueryValue(IssueQuery issueQuery,
            IssueQueryDataConfiguration configuration, IssueQueryFilter issueQueryFilter)
    {
        // The result is always present, even when every set is absent, so translate runs for each
        // search. The status sets are carried along but not used here.
        return Optional
                .of(new ExclusionsFilterConfiguration(issueQuery.getPlanId(), issueQueryFilter.getExcludedStatusIds(),
                        issueQueryFilter.getExcludedStatusCategoryIds(), issueQueryFilter.getExcludedIssueTypeIds()));
    }

    @Override
    public Optional<Query> translate(IssueFieldNamingDefinition fieldNaming, ExclusionsFilterConfiguration configuration)
            throws FilterTranslationException
    {
        // With the feature check false, this returns Optional.empty(), so no issue type exclusion
        // is applied.
        if (!environmentFeatureService.isNewPlanWizardEnabled())
        {
            return Optional.empty();
        }

        Query.Factory factory = environmentIndexService.getQueryFactory();
        Query.Builder query = factory.createQueryBuilder();
        // The match-all optional clause gives the excluded clauses something to subtract from.
        // With no excluded types, the result matches every issue.
        query.addOptionalSubQuery(factory.createMatchAllQuery());
        try
        {
            Set<Long> excludedIssueTypes = new HashSet<>();
            // A plan id takes precedence: the persisted exclusions for that plan are used and the
            // filter's issue-type set is ignored. With neither present, the set stays empty.
            if (configuration.getPlanId().isPresent())
            {
                excludedIssueTypes = excludedIssueTypePersistence.getExcludedIssueTypesForPlan(configuration.getPlanId().get());
            }
            else if (configuration.getExcludedIssueTypes().isPresent())
            {
                excludedIssueTypes = configuration.getExcludedIssueTypes().get();
            }

            for (Long issueTypeId : excludedIssueTypes)
            {
                // Ids go through String.valueOf, so type 10001L becomes the term "10001" on the
                // issue type field.
                Query itemQuery = factory.createTermQuery(fieldNaming.getIssueTypeFieldName(),
                        String.valueOf(issueTypeId));
                query.addExcludedQuery(itemQuery);
            }
        }
        catch (Exception e)
        {
            // Any failure, such as one from the persistence lookup, is logged and not rethrown.
            // The match-all clause and any excluded clauses added before the failure are still
            // returned, so fewer issues may be excluded.
            LOGGER.error("Exception occurred in ExcludedIssueTypeFilterTranslator", e);
        }
        return Optional.of(query.build());

    }

    @Override
    public boolean isCalculationRelevant()
    {
        return false;
    }
}
