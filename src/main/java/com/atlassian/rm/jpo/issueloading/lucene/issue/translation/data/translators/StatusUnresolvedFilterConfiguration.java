package com.atlassian.rm.jpo.issueloading.lucene.issue.translation.data.translators;

import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceType;
import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** reads config-objects for unresolved-translator,
 * protects both other objects (configuration and planId, issueSources)
 * from needed knowledge:
 * sets includeCompletedActiveBoards instead of requesting includeCompletedActiveSprints,
 * which affords knowledge about domain objects.
 * But only gives the raw data, doesn't do the filtering/state-calculation here.
 *
 * You could have that state-method here, but on the cost, that you would need to pass
 * the issue in. That is not the right place for that.
 */
class StatusUnresolvedFilterConfiguration
{
    private final boolean includeCompleted;
    private final Optional<Long> includeCompletedSince;
    private final Optional<List<Long>> includeCompletedActiveBoards;
    private final Optional<Long> singlePlanId;

    /**
     * The planId is kept as given; only the board list is derived from the sources.
     */
    StatusUnresolvedFilterConfiguration(Optional<Long> planId, IssueQueryDataConfiguration configuration, Iterable<IssueSource> issueSources)
    {
        this.includeCompleted = configuration.getIncludeCompleted();
        this.includeCompletedSince = configuration.getIncludeCompletedSince();
        this.includeCompletedActiveBoards = extractActiveBoards(configuration, issueSources);
        this.singlePlanId = planId;
    }

    boolean getIncludeCompleted()
    {
        return includeCompleted;
    }

    Optional<Long> getIncludeCompletedSince()
    {
        return includeCompletedSince;
    }

    Optional<List<Long>> getIncludeCompletedActiveBoards()
    {
        return includeCompletedActiveBoards;
    }

    Optional<Long> getSinglePlanId()
    {
        return singlePlanId;
    }

    private static Optional<List<Long>> extractActiveBoards(IssueQueryDataConfiguration configuration, Iterable<IssueSource> issueSources)
    {
        // Boards are collected only when the active-sprints option is set; an absent option counts
        // as false and gives Optional.empty().
        if (configuration.getIncludeCompletedActiveSprints().orElse(false))
        {
            // May end up an empty list when the option is set but no source is a board; that
            // differs from Optional.empty().
            List<Long> boards = new ArrayList<>();
            for (IssueSource source : issueSources)
            {
                if (source.getType() == IssueSourceType.Board)
                {
                    // Board source values are parsed as numeric ids; a non-numeric value throws
                    // NumberFormatException from the constructor.
                    boards.add(Long.parseLong(source.getValue()));
                }
            }
            return Optional.of(boards);
        }
        else
        {
            return Optional.empty();
        }
    }
}
