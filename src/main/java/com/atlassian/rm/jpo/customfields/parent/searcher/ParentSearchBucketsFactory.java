/*
 * Loads the given issues and places each one in a bucket chosen by the highest hierarchy level
 * whose issue types include the issue's type. Level numbers are indexes into the configuration's
 * level list, with 1 standing for stories and 2 for epics. The three resulting id lists become one
 * ParentSearchBuckets.
 */
package com.atlassian.rm.jpo.customfields.parent.searcher;

import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.jpo.core.hierarchy.data.HierarchyConfiguration;
import com.atlassian.rm.jpo.core.hierarchy.data.HierarchyLevel;
import com.atlassian.rm.jpo.env.issues.EnvironmentIssueService;
import com.atlassian.rm.jpo.env.issues.EnvironmentIssueServiceException;
import com.atlassian.rm.jpo.env.issues.IssueStub;
import com.atlassian.rm.jpo.env.issuetypes.EnvironmentIssueTypeService;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits parent ids by the hierarchy level of their issue type. The enriched hierarchy runs sub-tasks, stories,
 * epics, then the levels above: a story-level issue's children are its sub-tasks, an epic's point at it through the
 * epic link and those of an issue above through the parent link.
 */
class ParentSearchBucketsFactory
{
    private static final Log LOGGER = Log.with(ParentSearchBucketsFactory.class);
    /**
     * These are indexes into hierarchyConfiguration.getLevels(). Index 0, the sub-task level, gets
     * no bucket.
     */
    private static final int STORY_LEVEL = 1;
    private static final int EPIC_LEVEL = 2;

    private final EnvironmentIssueService issueService;

    ParentSearchBucketsFactory(final EnvironmentIssueService issueService, final EnvironmentIssueTypeService issueTypeService)
    {
        this.issueService = issueService;
    }

    /**
     * Sub-tasks, issues whose type is on no level and issues the user cannot see go in no bucket.
     */
    ParentSearchBuckets create(final List<Long> issueIds, final HierarchyConfiguration hierarchyConfiguration)
    {
        final List<Long> parentLinkIds = new ArrayList<>();
        final List<Long> epicLinkIds = new ArrayList<>();
        final List<Long> parentTaskIds = new ArrayList<>();
        final List<HierarchyLevel> levels = hierarchyConfiguration.getLevels();
        for (final IssueStub issue : findIssues(issueIds))
        {
            // The search runs from the top level down, so a type listed on several levels counts
            // at the highest of them. If no level matches, the loop ends at -1 and the issue is
            // dropped. For example, with four levels and a type listed only on level 2, the loop
            // checks 3, stops at 2, and the issue goes to the epic bucket.
            int level = levels.size() - 1;
            while (level >= 0 && !levels.get(level).getIssueTypeIds().contains(issue.getTypeId()))
            {
                level--;
            }
            if (level == STORY_LEVEL)
            {
                parentTaskIds.add(issue.getId());
            }
            else if (level == EPIC_LEVEL)
            {
                epicLinkIds.add(issue.getId());
            }
            else if (level > EPIC_LEVEL)
            {
                parentLinkIds.add(issue.getId());
            }
        }
        return new ParentSearchBuckets(parentLinkIds, epicLinkIds, parentTaskIds);
    }

    private List<IssueStub> findIssues(final List<Long> issueIds)
    {
        // With no ids, the host is not called at all.
        if (issueIds.isEmpty())
        {
            return List.of();
        }
        try
        {
            return issueService.findIssuesByIds(issueIds);
        }
        catch (final EnvironmentIssueServiceException e)
        {
            // A failed lookup is logged and treated as no issues, so the search gets empty buckets
            // instead of an error.
            LOGGER.errorDebug(e, "Could not load the parent issues %s", issueIds);
            return List.of();
        }
    }
}
