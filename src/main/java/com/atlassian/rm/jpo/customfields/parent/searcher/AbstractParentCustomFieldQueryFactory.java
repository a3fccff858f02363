/*
 * Turns the operator and literals of a parent clause into a ParentSearchConfiguration.
 * getConfiguration checks the operator against the set the subclass supplies, then maps each
 * literal to an issue id: string literals are issue keys looked up through the issue service, and
 * the others are read as longs. It drops literals that resolve to nothing, fetches the enriched
 * hierarchy and passes the ids and the hierarchy to the buckets factory built in the constructor.
 */
package com.atlassian.rm.jpo.customfields.parent.searcher;

import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.query.operator.Operator;
import com.atlassian.rm.jpo.core.hierarchy.HierarchyConfigurationService;
import com.atlassian.rm.jpo.core.hierarchy.data.HierarchyConfiguration;
import com.atlassian.rm.jpo.env.issues.EnvironmentIssueService;
import com.atlassian.rm.jpo.env.issues.EnvironmentIssueServiceException;
import com.atlassian.rm.jpo.env.issues.SimpleIssueAttributes;
import com.atlassian.rm.jpo.env.issuetypes.EnvironmentIssueTypeService;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Builds a {@link ParentSearchConfiguration} from the operator and operands of a parent clause.
 */
public abstract class AbstractParentCustomFieldQueryFactory
{
    private static final Log LOGGER = Log.with(AbstractParentCustomFieldQueryFactory.class);

    private final EnvironmentIssueService issueService;
    private final HierarchyConfigurationService hierarchyConfigurationService;
    private final ParentSearchBucketsFactory parentSearchBucketsFactory;
    private final Set<Operator> supportedOperators;

    protected AbstractParentCustomFieldQueryFactory(final EnvironmentIssueService issueService,
                                                    final EnvironmentIssueTypeService issueTypeService,
                                                    final HierarchyConfigurationService hierarchyConfigurationService,
                                                    final Set<Operator> supportedOperators)
    {
        this.issueService = issueService;
        this.hierarchyConfigurationService = hierarchyConfigurationService;
        // The buckets factory is built here and reuses the issue service kept for key lookups; the
        // issue type service is passed on to it and not stored.
        this.parentSearchBucketsFactory = new ParentSearchBucketsFactory(this.issueService, issueTypeService);
        this.supportedOperators = supportedOperators;
    }

    /**
     * Returns empty for an unsupported operator or when the hierarchy cannot be loaded; otherwise
     * it returns a configuration even when no literal resolved and the id list is empty.
     */
    protected Optional<ParentSearchConfiguration> getConfiguration(final Operator operator,
                                                                   final List<QueryLiteral> rawValues)
    {
        if (this.supportedOperators.contains(operator))
        {
            List<Long> issueIds = toIssueIds(rawValues);

            final HierarchyConfiguration enrichedHierarchyConfiguration;
            try
            {
                enrichedHierarchyConfiguration = hierarchyConfigurationService.getEnrichedHierarchy();
            }
            catch (final Exception e)
            {
                // The catch takes any exception, so a hierarchy failure is logged and becomes no
                // configuration rather than failing the clause.
                LOGGER.error("Error while creating parent link search buckets");
                LOGGER.exception(e);
                return Optional.empty();
            }

            final ParentSearchBuckets issueIdsBucket =
                parentSearchBucketsFactory.create(issueIds, enrichedHierarchyConfiguration);
            return Optional.of(new ParentSearchConfiguration(issueIdsBucket, enrichedHierarchyConfiguration));
        }
        else
        {
            LOGGER.debug(String.format("The clause does not support the %s operator.", operator));
            return Optional.empty();
        }
    }

    private List<Long> toIssueIds(final List<QueryLiteral> queryLiterals)
    {
        List<Long> issueIds = queryLiterals.stream()
            .map(queryLiteral -> {
                // A literal with a string value is read as an issue key, and an unknown key
                // becomes null; otherwise the long value is used as the id as is. The filter below
                // drops nulls from either branch.
                if (queryLiteral.getStringValue() != null)
                {
                    final String issueKey = queryLiteral.getStringValue();
                    return getIssueId(issueKey).orElse(null);
                }
                else
                {
                    return queryLiteral.getLongValue();
                }
            })
            .collect(Collectors.toList());

        // Input order is kept and duplicate ids are not removed.
        issueIds = issueIds.stream().filter(Objects::nonNull).collect(Collectors.toList());

        return issueIds;
    }

    private Optional<Long> getIssueId(final String issueKey)
    {
        try
        {
            final SimpleIssueAttributes issueAttributes = this.issueService.getSimpleIssueAttributes(issueKey);
            return Optional.of(issueAttributes.getId());
        }
        catch (final EnvironmentIssueServiceException e)
        {
            // Only the service's own exception turns into an absent id; any other exception
            // propagates out of getConfiguration.
            return Optional.empty();
        }
    }

}
