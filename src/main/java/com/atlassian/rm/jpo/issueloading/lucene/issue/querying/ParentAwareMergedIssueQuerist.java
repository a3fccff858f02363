/*
 * Runs an issue query through a TranslatedIssueLuceneQuerist and, when the data configuration asks
 * for parent completion, keeps querying for parent keys that loaded issues point to but that have
 * not been loaded or asked for yet. query builds a lookup from each issue type id to the type ids
 * of the level above, then starts queryRecursive with empty state. Each recursion level shares one
 * mutable map from parent key to the type ids of its loaded children, and passes a growing set of
 * keys already loaded or requested. Parents that come back are merged into the child level's
 * result only if their type is a legal parent for one of the recorded child types.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.common.basics.ValueField;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.basics.issue.FilterTranslationException;
import com.atlassian.rm.jpo.basics.issue.Issue;
import com.atlassian.rm.jpo.basics.issue.IssueDescription;
import com.atlassian.rm.jpo.core.hierarchy.HierarchyConfigurationService;
import com.atlassian.rm.jpo.core.hierarchy.data.HierarchyLevel;
import com.atlassian.rm.jpo.env.jql.IssueSourceTranslationException;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilterBuilder;
import com.atlassian.rm.jpo.issueloading.ParentCompletionDataConfigurationProvider;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfigurationBuilder;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context.QueristContext;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.issuegeneration.TranslatedLimitedIssueResult;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

class ParentAwareMergedIssueQuerist
{
    /**
     * Runs each single Lucene query, for both the primary issues and every parent level.
     */
    private final TranslatedIssueLuceneQuerist querist;
    private final IssueFieldNamingDefinition issueFieldNamingDefinition;
    /**
     * Derives the data configuration used for parent queries from the current one.
     */
    private final ParentCompletionDataConfigurationProvider parentCompletionDataConfigurationProvider;
    private final HierarchyConfigurationService hierarchyConfigurationService;

    ParentAwareMergedIssueQuerist(
            final TranslatedIssueLuceneQuerist querist,
            final IssueFieldNamingDefinition issueFieldNamingDefinition,
            final ParentCompletionDataConfigurationProvider parentCompletionDataConfigurationProvider,
            final HierarchyConfigurationService hierarchyConfigurationService
    )
    {
        this.querist = querist;
        this.issueFieldNamingDefinition = issueFieldNamingDefinition;
        this.parentCompletionDataConfigurationProvider = parentCompletionDataConfigurationProvider;
        this.hierarchyConfigurationService = hierarchyConfigurationService;
    }

    /**
     * Builds the hierarchy lookup once for the whole call; a failure to read the hierarchy
     * surfaces as an unchecked RuntimeException from getHierarchyLevels.
     */
    TranslatedLimitedIssueResult query(
            final QueristContext context, final LuceneIssueQueryDataConfiguration dataConfiguration, final IssueQueryFilter issueQueryFilter
    )
            throws
            DataValidationException,
            IOException,
            IssueSourceTranslationException,
            FilterTranslationException
    {
        final Map<Long, Set<Long>> parentHierarchyLevel = buildParentHierarchyLevelLookup();

        return queryRecursive(context, dataConfiguration, issueQueryFilter, new HashSet<>(), new HashMap<>(), parentHierarchyLevel);
    }


    /**
     * alreadyQueriedIds holds keys loaded or requested at lower levels, and validIssueChildTypes
     * is filled in place and shared across all levels of the recursion, so entries recorded by
     * children stay visible to deeper parent queries.
     */
    private TranslatedLimitedIssueResult queryRecursive(
            final QueristContext context,
            final LuceneIssueQueryDataConfiguration dataConfiguration,
            final IssueQueryFilter issueQueryFilter,
            final Set<String> alreadyQueriedIds,
            final Map<String, Set<Long>> validIssueChildTypes,
            final Map<Long, Set<Long>> parentHierarchyLevel
    )
            throws
            DataValidationException,
            IOException,
            IssueSourceTranslationException,
            FilterTranslationException
    {
        TranslatedLimitedIssueResult result = querist.query(context, dataConfiguration, issueQueryFilter);
        // The type filter runs before parents are extracted, so issues dropped here never cause
        // their parents to be requested.
        if (dataConfiguration.getMustMatchIssueTypes().isPresent())
        {
            result = filterIssuesWithoutTransitivelyAcceptedIssueType(result, dataConfiguration.getMustMatchIssueTypes().get());
        }

        if (!dataConfiguration.getPerformParentCompletion())
        {
            return result;
        }

        // Records, for every loaded issue that has a type and a parent, the parent key and the
        // child's type id.
        extractParentToCandidateChildTypeIds(validIssueChildTypes, result.getIssues().values());

        // Sets.union returns a live view over both sets, not a copy.
        Sets.SetView<String> updatedAlreadyQueriedIds = Sets.union(result.getIssues().keySet(), alreadyQueriedIds);
        // Because the child-type map is shared, this takes every recorded parent key not yet seen.
        // For example, story A with parent E1 loads, the map becomes {E1: {storyType}}, E1 is not
        // in {A}, so E1 is queried next.
        final Set<String> notYetRetrievedOrQueriedParentIds = Sets.difference(validIssueChildTypes.keySet(), updatedAlreadyQueriedIds)
                .immutableCopy();

        if (notYetRetrievedOrQueriedParentIds.size() > 0)
        {
            final IssueQueryFilter parentFilter = IssueQueryFilterBuilder.builder()
                    .setItemKeys(Optional.of(notYetRetrievedOrQueriedParentIds))
                    .build();

            final IssueQueryDataConfiguration parentQueryDataConfiguration =
                    parentCompletionDataConfigurationProvider.forParent(dataConfiguration);

            final LuceneIssueQueryDataConfiguration luceneParentQueryDataConfiguration = LuceneIssueQueryDataConfigurationBuilder
                    .create(
                            dataConfiguration.getPlanId(),
                            Optional.empty(),
                            dataConfiguration.getScenarioId(),
                            parentQueryDataConfiguration,
                            issueFieldNamingDefinition
                    );

            // The original filter's keys are added only for the levels further up, so parents
            // already asked for at the first level are not requested again by a grandparent query.
            if (issueQueryFilter.getItemKeys().isPresent())
            {
                updatedAlreadyQueriedIds = Sets.union(updatedAlreadyQueriedIds, issueQueryFilter.getItemKeys().get());
            }

            // The recursive call may itself merge grandparents into parentIssues, so one call can
            // climb several hierarchy levels.
            final TranslatedLimitedIssueResult parentIssues = queryRecursive(context, luceneParentQueryDataConfiguration,
                    parentFilter, updatedAlreadyQueriedIds.immutableCopy(),
                    validIssueChildTypes, parentHierarchyLevel
            );

            for (Map.Entry<String, Issue> issue : parentIssues.getIssues().entrySet())
            {
                // Loaded parents are kept only if their type sits directly above a recorded child
                // type, or if their type is unknown; see isValidParentCompletion.
                if (isValidParentCompletion(issue.getValue(), validIssueChildTypes, parentHierarchyLevel))
                {
                    // Adds the parent into this level's result map in place, so the returned
                    // result holds children and their accepted parents together.
                    result.getIssues().put(issue.getKey(), issue.getValue());
                }
            }

            // Passes the parent query's hasMore flag to this result through incorporateHasMore.
            result.incorporateHasMore(parentIssues.hasMore());
        }

        return result;
    }

    /**
     * Returns false when no child was recorded for the issue's key, and true when the issue has no
     * defined type. Otherwise it returns true if any recorded child type lists the issue's type as
     * a parent level. For example, with lookup {story: {epic}}, an epic-typed E1 with a story
     * child is accepted, while a story-typed E1 is rejected.
     */
    @VisibleForTesting
    static boolean isValidParentCompletion(
            final Issue issue,
            final Map<String, Set<Long>> candidateChildTypesForIssue,
            final Map<Long, Set<Long>> parentHierarchyLevels
    )
    {
        if (!candidateChildTypesForIssue.containsKey(issue.getItemKey()))
        {
            return false;
        }

        final ValueField<Long> typeIdField = issue.getValues().getTypeId();
        if (!typeIdField.isDefined() || !typeIdField.getValue().isPresent())
        {
            return true;
        }

        final long parentIssueTypeId = typeIdField.getValue().get();

        for (long childIssueType : candidateChildTypesForIssue.get(issue.getItemKey()))
        {
            // A child type that is missing from the hierarchy has no entry and gives null, and so
            // cannot approve a parent.
            final Set<Long> parents = parentHierarchyLevels.get(childIssueType);
            if (parents != null && parents.contains(parentIssueTypeId))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Mutates children in place. Issues without a defined type are skipped, so their parents are
     * never recorded or requested.
     */
    @VisibleForTesting
    static void extractParentToCandidateChildTypeIds(final Map<String, Set<Long>> children, final Iterable<Issue> mergingResults)
    {
        for (Issue issue : mergingResults)
        {
            final ValueField<Long> childTypeId = issue.getValues().getTypeId();
            if (!childTypeId.isDefined() || !childTypeId.getValue().isPresent())
            {
                continue;
            }

            final Optional<String> maybeParent = issue.getValues().getParent().getValue();
            if (maybeParent.isPresent())
            {
                // Creates the child-type set the first time a parent key is seen. Later children
                // of the same parent add to that set.
                if (!children.containsKey(maybeParent.get()))
                {
                    children.put(maybeParent.get(), new HashSet<>());
                }

                children.get(maybeParent.get()).add(childTypeId.getValue().get());
            }
        }
    }

    /**
     * Wraps any exception, checked ones included, in a RuntimeException, so the callers need not
     * declare it.
     */
    private List<HierarchyLevel> getHierarchyLevels()
    {
        try
        {
            return hierarchyConfigurationService.getEnrichedHierarchy().getLevels();
        } catch (final Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Maps every issue type id to the issue type ids of the next higher hierarchy level,
     * so that parent completion can decide whether a loaded parent is actually a legal
     * parent for its child. Issue types of the top level map to an empty set.
     */
    @VisibleForTesting
    Map<Long, Set<Long>> buildParentHierarchyLevelLookup()
    {
        Map<Long, Set<Long>> lookup = new HashMap<>();

        final List<HierarchyLevel> levels = getHierarchyLevels();
        Set<Long> parents = new HashSet<>();
        // Walks the levels from the last index down to 0, and each level maps to the type set of
        // the level visited just before it. For levels [story 10, epic 20], i=1 maps 20 to {} and
        // i=0 maps 10 to {20}.
        for (int i = levels.size() - 1; i >= 0; i--)
        {
            final Set<Long> children = new HashSet<>();
            for (String type : levels.get(i).getIssueTypeIds())
            {
                // Type ids arrive as strings; one that is not numeric throws
                // NumberFormatException.
                final long child = Long.parseLong(type);
                children.add(child);
                // Every type of a level shares one set instance. A type listed in two levels keeps
                // the mapping from the lower index, because that level is written last.
                lookup.put(child, parents);
            }
            parents = children;
        }
        return lookup;
    }

    /**
     * Keeps issues whose type is undefined or accepted, and also issues whose parent was accepted
     * in an earlier pass, so whole subtrees under an accepted type survive. With accepted {epic},
     * epic E1, story S1 under E1 and subtask T1 under S1 are all kept, though it may take several
     * passes. A story whose parent is not in the result is dropped.
     */
    @VisibleForTesting
    static TranslatedLimitedIssueResult filterIssuesWithoutTransitivelyAcceptedIssueType(
            TranslatedLimitedIssueResult primaryIssueResult,
            Set<Long> acceptedIssueTypes
    )
    {
        final Set<Issue> uncertainIssues = new HashSet<>(primaryIssueResult.getIssues().values());

        final Set<Issue> accepted = new HashSet<>();
        // Keys of accepted issues, used to accept their children in later passes.
        final Set<String> acceptedIds = new HashSet<>();
        // repeat until no further issue gets accepted through an accepted parent
        boolean unstable = true;
        while (unstable)
        {
            for (Issue issue : uncertainIssues)
            {
                final ValueField<Long> hierarchyLevel = issue.getValues().getTypeId();
                final ValueField<String> parentId = issue.getValues().getParent();
                if (!hierarchyLevel.isDefined() ||
                        !hierarchyLevel.getValue().isPresent() ||
                        acceptedIssueTypes.contains(hierarchyLevel.getValue().get()) ||
                        (parentId.isDefined() && parentId.getValue().isPresent() && acceptedIds.contains(parentId.getValue().get())))
                {
                    accepted.add(issue);
                    acceptedIds.add(issue.getItemKey());
                }
            }

            // removeAll returns true only if some issue was newly accepted in this pass, so the
            // loop stops after a pass that accepts nothing.
            unstable = uncertainIssues.removeAll(accepted);
        }

        final Map<String, Issue> mapped = new HashMap<>();
        for (Issue issue : accepted)
        {
            mapped.put(issue.getItemKey(), issue);
        }

        // The hasMore flag is carried over unchanged from the input result.
        return new TranslatedLimitedIssueResult(mapped, primaryIssueResult.hasMore());
    }
}
