/*
 * Keeps issues whose dates overlap a from/to window. It checks two sources: the scheduled interval
 * fields from the solution field naming, and the baseline start/end fields. getQueryValue builds a
 * RangeFilterSpecification and gets nothing back when neither bound is set or the bounds are
 * inverted. translate then combines a scheduled sub-query and a baseline sub-query as optional
 * clauses.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.calculation.SolutionFieldNaming;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators.IssueSubQueryTranslator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(value = "com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators.TimeRangeFilterTranslator")
class TimeRangeFilterTranslator implements IssueSubQueryTranslator<RangeFilterSpecification>
{
    private final SolutionFieldNaming solutionFieldNaming;
    private final Query.Factory factory;

    @Autowired
    TimeRangeFilterTranslator(SolutionFieldNaming solutionFieldNaming, EnvironmentIndexService indexService)
    {
        this.solutionFieldNaming = solutionFieldNaming;
        this.factory = indexService.getQueryFactory();
    }


    @Override
    public Set<String> getAffectedFieldNames(IssueFieldNamingDefinition fieldNaming)
    {
        // Lists all four date fields that either sub-query reads: the scheduled start and end,
        // plus the baseline start and end.
        return new HashSet<>(Arrays.asList(
                solutionFieldNaming.getIntervalStartDate(),
                solutionFieldNaming.getIntervalEndDate(),
                fieldNaming.getBaselineStartFieldName(),
                fieldNaming.getBaselineEndFieldName()
        ));
    }

    @Override
    public Optional<RangeFilterSpecification> getQueryValue(IssueQuery issueQuery, IssueQueryDataConfiguration configuration, IssueQueryFilter issueQueryFilter)
    {
        // When this returns empty, translate is not reached with an empty window. That is why the
        // sub-queries below can assume at least one bound is present.
        return RangeFilterSpecification.createFromDate(issueQueryFilter.getFromDate(), issueQueryFilter.getToDate());
    }

    @Override
    public Optional<Query> translate(IssueFieldNamingDefinition fieldNaming, RangeFilterSpecification value)
    {
        Query.Builder rangeQuery = factory.createQueryBuilder();

        // Both clauses are optional, so either the scheduled interval or the baseline interval can
        // produce the match.
        rangeQuery.addOptionalSubQuery(createScheduledQuery(value));
        rangeQuery.addOptionalSubQuery(createBaselineQuery(fieldNaming, value));

        return Optional.of(rangeQuery.build());

    }

    /**
     * Each present bound adds one mandatory group made of two optional inclusive term-range
     * clauses. For the from bound, either baseline end ≥ from or baseline start ≥ from is enough.
     * For the to bound, either baseline start ≤ to or baseline end ≤ to is enough. Bounds are
     * converted to double before the query is made.
     */
    private Query createBaselineQuery(IssueFieldNamingDefinition fieldNaming, RangeFilterSpecification value)
    {
        Query.Builder baselineIntervalQuery = factory.createQueryBuilder();
        if (value.getFrom().isPresent())
        {
            Query.Builder fromQuery = factory.createQueryBuilder();
            // A null upper limit leaves this range open-ended. The two trailing true flags make
            // both ends inclusive.
            fromQuery.addOptionalSubQuery(factory.createTermRangeQuery(fieldNaming.getBaselineEndFieldName(), value.getFrom().get().doubleValue(), null, true, true));
            fromQuery.addOptionalSubQuery(factory.createTermRangeQuery(fieldNaming.getBaselineStartFieldName(), value.getFrom().get().doubleValue(), null, true, true));
            baselineIntervalQuery.addMandatorySubQuery(fromQuery.build());

        }
        if (value.getTo().isPresent())
        {
            Query.Builder toQuery = factory.createQueryBuilder();

            // A null lower limit leaves this range open from below, so only the upper bound (to)
            // limits it.
            toQuery.addOptionalSubQuery(factory.createTermRangeQuery(fieldNaming.getBaselineStartFieldName(), null, value.getTo().get().doubleValue(), true, true));
            toQuery.addOptionalSubQuery(factory.createTermRangeQuery(fieldNaming.getBaselineEndFieldName(), null, value.getTo().get().doubleValue(), true, true));

            baselineIntervalQuery.addMandatorySubQuery(toQuery.build());
        }
        return baselineIntervalQuery.build();
    }

    private Query createScheduledQuery(RangeFilterSpecification value)
    {
        return createLongRangeQuery(value, solutionFieldNaming.getIntervalStartDate(), solutionFieldNaming.getIntervalEndDate());
    }

    /**
     * This is the standard overlap test: interval end ≥ from and interval start ≤ to, both
     * inclusive, using Long bounds. For example, with from = 100 and to = 200, an interval from
     * 150 to 300 matches (300 ≥ 100 and 150 ≤ 200). An interval from 10 to 90 does not match,
     * because 90 < 100.
     */
    private Query createLongRangeQuery(RangeFilterSpecification value, String startField, String endField)
    {
        Query.Builder scheduledIntervalQuery = factory.createQueryBuilder();
        if (value.getFrom().isPresent())
        {
            // The from bound is compared against the end field. An interval that ends on or after
            // the window start can still overlap it.
            Query scheduledStartQuery = factory.createNumericRangeQuery(endField, value.getFrom().get(), null, true, true);
            scheduledIntervalQuery.addMandatorySubQuery(scheduledStartQuery);
        }
        if (value.getTo().isPresent())
        {
            // The to bound is compared against the start field. An interval that starts on or
            // before the window end can still overlap it.
            Query scheduleEndQuery = factory.createNumericRangeQuery(startField, null, value.getTo().get(), true, true);
            scheduledIntervalQuery.addMandatorySubQuery(scheduleEndQuery);
        }
        return scheduledIntervalQuery.build();
    }

    @Override
    public boolean isCalculationRelevant()
    {
        // Returns true, as the team and version translators do.
        return true;
    }
}
