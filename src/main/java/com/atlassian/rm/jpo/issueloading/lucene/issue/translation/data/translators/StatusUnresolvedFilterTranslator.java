/*
 * Builds the index query that limits loaded issues by status. getQueryValue always wraps the plan
 * id, data configuration and issue sources into a StatusUnresolvedFilterConfiguration, and
 * translate turns that into a query. The query starts from all issues minus those in a completed
 * status. When completed issues are requested, it becomes an OR of that base with a resolved-since
 * date range and a match on active sprints of given boards. The resolved-since date is shifted
 * into the plan's time zone when a single plan id is known. A feature flag can widen the range so
 * that documents with a resolution term of "-1" also match.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation.data.translators;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.env.EnvironmentServiceException;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.basics.issue.FilterTranslationException;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.core.time.PlanTimeTransformer;
import com.atlassian.rm.jpo.env.features.EnvironmentFeatureService;
import com.atlassian.rm.jpo.env.issuestatus.EnvironmentIssueStatusService;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.env.sprints.EnvironmentAgileSprint;
import com.atlassian.rm.jpo.env.sprints.EnvironmentAgileSprintService;
import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators.IssueSubQueryTranslator;
import com.google.common.annotations.VisibleForTesting;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * If "completed" is set to false, only the issues with a status that is not a done status will be selected.
 * If "completed" is set to true, completed issues are included as well, limited to those completed since a
 * given date or in an active sprint if these options are set; otherwise all issues will be selected.
 *
 */
@Component(value = "com.atlassian.rm.jpo.issueloading.lucene.issue.translation.data.translators.StatusUnresolvedFilterTranslator")
class StatusUnresolvedFilterTranslator implements IssueSubQueryTranslator<StatusUnresolvedFilterConfiguration>
{
    /**
     * Read through get() for the resolution date, resolution and sprint field names, while the
     * status field name comes from the naming passed to translate.
     */
    private final IssueFieldNaming issueFieldNaming;
    /**
     * Supplies the completed status ids that are excluded from the open-issue query.
     */
    private final EnvironmentIssueStatusService environmentIssueStatusService;
    /**
     * Looks up the active sprints of each board, without a permission check.
     */
    private final EnvironmentAgileSprintService environmentAgileSprintService;
    /**
     * Supplies the plan's time zone and shifts the completed-since timestamp from UTC into it.
     */
    private final PlanTimeTransformer planTimeTransformer;
    /**
     * Source of the query factory, the plain builder used in decorateRangeQuery and the resolution
     * date range query.
     */
    private final EnvironmentIndexService environmentIndexService;
    /**
     * Decides whether the resolved-since range is ORed with the resolution "-1" term.
     */
    private final EnvironmentFeatureService featureService;

    @Autowired
    public StatusUnresolvedFilterTranslator(
            final IssueFieldNaming issueFieldNaming,
            final EnvironmentIssueStatusService environmentIssueStatusService,
            final EnvironmentAgileSprintService environmentAgileSprintService,
            final PlanTimeTransformer planTimeTransformer,
            final EnvironmentIndexService environmentIndexService,
            final EnvironmentFeatureService featureService)
    {
        this.issueFieldNaming = issueFieldNaming;
        this.environmentIssueStatusService = environmentIssueStatusService;
        this.environmentAgileSprintService = environmentAgileSprintService;
        this.planTimeTransformer = planTimeTransformer;
        this.environmentIndexService = environmentIndexService;
        this.featureService = featureService;
    }

    /**
     * Reports the status field as the only affected field name.
     */
    @Override
    public Set<String> getAffectedFieldNames(final IssueFieldNamingDefinition fieldNaming)
    {
        return new HashSet<String>(Arrays.asList(fieldNaming.getIssueStatusFieldName()));
    }

    /**
     * Never empty, so whether anything is filtered is decided later in translate from the
     * configuration's flags.
     */
    @Override
    public Optional<StatusUnresolvedFilterConfiguration> getQueryValue(final IssueQuery query,
                                                                       final IssueQueryDataConfiguration configuration,
                                                                       final IssueQueryFilter issueQueryFilter)
    {
        return Optional.of(new StatusUnresolvedFilterConfiguration(query.getPlanId(), configuration, query.getIssueSources()));
    }

    @Override
    public Optional<Query> translate(final IssueFieldNamingDefinition fieldNaming, final StatusUnresolvedFilterConfiguration config)
            throws FilterTranslationException
    {
        // Built first because it is either the whole result or the first OR branch.
        Query openIssues = translateExcludeCompletedStatiSubCondition(fieldNaming.getIssueStatusFieldName());

        // Without completed issues, the open-issue query alone restricts the result.
        if (!config.getIncludeCompleted())
        {
            return Optional.of(openIssues);
        }

        // create OR query
        final Query.Builder query = environmentIndexService.getQueryFactory().createQueryBuilder();

        // Open issues are an OR branch only when a completed option is set. With includeCompleted
        // on and neither option present, the builder stays empty and no status condition is
        // returned.
        if (config.getIncludeCompletedSince().isPresent() || config.getIncludeCompletedActiveBoards().isPresent())
        {
            query.addOptionalSubQuery(openIssues);
        }

        if (config.getIncludeCompletedSince().isPresent())
        {
            // Matches issues resolved on or after the given timestamp, shifted for the single plan
            // id if there is one.
            query.addOptionalSubQuery(translateIncludeCompletedSinceSubCondition(config.getSinglePlanId(),
                    config.getIncludeCompletedSince().get()));
        }
        if (config.getIncludeCompletedActiveBoards().isPresent())
        {
            try
            {
                // May be empty when no sprint field is configured or no board has an active
                // sprint; then no branch is added, leaving open issues plus any resolved-since
                // branch.
                Optional<Query> subQuery = translateIncludeCompletedSprintSubcondition(config.getIncludeCompletedActiveBoards().get());
                if (subQuery.isPresent())
                {
                    query.addOptionalSubQuery(subQuery.get());
                }
            }
            catch (EnvironmentServiceException e)
            {
                // Sprint lookup failures surface as a translation failure rather than dropping the
                // sprint branch.
                throw new FilterTranslationException(e);
            }

        }

        // Reached with zero clauses only when includeCompleted is set but neither completed option
        // is, which the class comment describes as selecting all issues.
        if (query.numClauses() == 0)
        {
            return Optional.empty();
        }
        return Optional.of(query.build());
    }

    /**
     * @param planId         the plan the date shall be shifted for
     * @param timeStamp      the start date
     * @return a query which yields all issues resolved since the given timestamp.
     */
    @VisibleForTesting
    Query translateIncludeCompletedSinceSubCondition(Optional<Long> planId, Long timeStamp)
    {

        // The time-zone shift happens first; the millisecond truncation below applies to the
        // shifted value.
        long shiftedTimeStamp = shiftCompletedSinceTimestamp(planId, timeStamp);

        // The calendar only clears the millisecond field, so the default zone does not change the
        // result: 1500000000123 becomes 1500000000000.
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(shiftedTimeStamp);
        calendar.set(Calendar.MILLISECOND, 0);
        shiftedTimeStamp = calendar.getTimeInMillis();

        // The range has a null upper bound and an inclusive lower bound, so an issue resolved
        // exactly at the truncated second still matches.
        Query query = environmentIndexService.createRangeQuery(
                issueFieldNaming.get().getResolutionDateFieldName(), shiftedTimeStamp, null, true, true);

        if (featureService.isUnresolvedCompletedIncluded())
        {
            query = decorateRangeQuery(query);
        }

        return query;
    }

    @VisibleForTesting
    Query decorateRangeQuery(final Query query)
    {
        Query nullQuery = environmentIndexService.getQueryFactory().createTermQuery(
            issueFieldNaming.get().getResolutionFieldName(), "-1");
        return environmentIndexService.getQueryBuilder().addOptionalSubQuery(query).addOptionalSubQuery(nullQuery).build();
    }

    /**
     * With a plan id, the timestamp is shifted from UTC into the plan's zone, or into a default
     * zone when the plan has none. Without one it is returned unchanged.
     */
    private long shiftCompletedSinceTimestamp(final Optional<Long> planIdOptional, final long completedSinceTimestamp)
    {

        if (planIdOptional.isPresent())
        {
            TimeZone planTimeZone = planTimeTransformer.getPlanTimezoneOrDefault(planIdOptional.get());
            return planTimeTransformer.shift(completedSinceTimestamp, DateTimeZone.UTC, DateTimeZone.forTimeZone(planTimeZone));
        }
        return completedSinceTimestamp;
    }

    private Optional<Query> translateIncludeCompletedSprintSubcondition(final Iterable<Long> boardIds)
            throws EnvironmentServiceException
    {
        // try to get the field name of the sprint field
        Optional<String> sprintFieldName = issueFieldNaming.get().getSprintFieldName();
        if (!sprintFieldName.isPresent())
        {
            return Optional.empty();
        }

        // create a query that is true for all issues in a currently active sprint
        Query.Factory factory = environmentIndexService.getQueryFactory();
        Query.Builder sprintQuery = factory.createQueryBuilder();
        for (final Long boardId : boardIds)
        {
            List<EnvironmentAgileSprint> sprints = environmentAgileSprintService
                    .findSprintsWithoutPermissionCheck(boardId, new HashSet<EnvironmentAgileSprint.State>(Arrays.asList(EnvironmentAgileSprint.State.ACTIVE)));
            for (EnvironmentAgileSprint sprint : sprints)
            {
                sprintQuery.addOptionalSubQuery(factory.createTermQuery(sprintFieldName.get(), String.valueOf(sprint.getId())));
            }
        }

        // Covers an empty board list as well as boards without active sprints; an empty result
        // keeps translate from adding a branch that matches nothing.
        if (sprintQuery.numClauses() == 0)
        {
            return Optional.empty();
        }
        return Optional.of(sprintQuery.build());
    }

    /**
     * @return a query, which is true for all issues whose statuses are not completed statuses.
     */
    private Query translateExcludeCompletedStatiSubCondition(final String statusFieldName)
    {
    	final Collection<Long> completedStatuses = environmentIssueStatusService.getCompletedStatuses();
        final Query.Factory factory = environmentIndexService.getQueryFactory();

        final Query.Builder query = factory.createQueryBuilder();
        // The match-all clause gives the excluded clauses something to subtract from, since in
        // Lucene a boolean query with only prohibited clauses matches nothing. With no completed
        // statuses, the result matches all issues.
        query.addOptionalSubQuery(factory.createMatchAllQuery());
        for (final Long  statusId : completedStatuses)
        {
            final Query itemQuery = factory.createTermQuery(statusFieldName, String.valueOf(statusId));
            query.addExcludedQuery(itemQuery);
        }
        return query.build();
    }

    @Override
    public boolean isCalculationRelevant()
    {
        return false;
    }
}
