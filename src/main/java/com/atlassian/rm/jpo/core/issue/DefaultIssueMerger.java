/*
 * Combines several categories of retrieved issues into one list of merged issues, keyed by item
 * key, for a plan scenario response. Jira issues seed a MergedIssuesContainer, and enrichment
 * issues overlay planning fields on entries already seeded. Scenario issues then either overlay
 * their defined fields onto an entry or add a new one, and may remove entries by type or excluded
 * release. Calculation issues replace assignments and annotations last. For each scenario change
 * to a seeded issue, the field's previous value is recorded in a separate originals description,
 * so values hold the scenario state and originals hold what the scenario changed.
 */
package com.atlassian.rm.jpo.core.issue;

import com.atlassian.rm.common.basics.ValueField;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.basics.issue.Issue;
import com.atlassian.rm.jpo.basics.issue.IssueCustomField;
import com.atlassian.rm.jpo.basics.issue.ReasonProvider;
import com.atlassian.rm.jpo.basics.issuelink.SimpleIssueLink;
import com.atlassian.rm.jpo.basics.scenario.ScenarioRemovalReason;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.common.merging.MergedIssueResult;
import com.atlassian.rm.jpo.core.issue.data.DefaultIssueCustomFieldBuilder;
import com.atlassian.rm.jpo.core.issue.data.DefaultIssueDescription;
import com.atlassian.rm.jpo.core.issue.data.DefaultIssueDescriptionBuilder;
import com.atlassian.rm.jpo.core.issue.data.DefaultIssueServiceResponse;
import com.atlassian.rm.jpo.issueloading.IssueServiceResponse;
import com.atlassian.rm.jpo.issueloading.merger.IssueMerger;
import com.atlassian.rm.jpo.issueloading.model.CompositeIssueRetrieverResult;
import com.atlassian.rm.jpo.issueloading.model.IssueSearchRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * This default issue merger provides the ability to merge issues on:
 * <ul>
 *  <li>Fields</li>
 *  <li>Links</li>
 * </ul>
 */
@Component("com.atlassian.rm.jpo.core.issue.DefaultIssueMerger")
public class DefaultIssueMerger implements IssueMerger
{
    /**
     * Each call uses a fresh container, so no merge state carries over between requests; the whole
     * result comes from mergeSpecializedRetrieverIssues.
     */
    @Override
    public IssueServiceResponse mergeAndBuildResponse(
        final CompositeIssueRetrieverResult categorizedIssues, final IssueSearchRequest request
    ) throws Exception
    {
        final MergedIssuesContainer mergedIssuesContainer = new MergedIssuesContainer();

        return mergeSpecializedRetrieverIssues(mergedIssuesContainer, categorizedIssues, request);
    }

    /**
     * Runs the normal merge on a result built with only the given scenario issue and no Jira
     * issues set, then returns the removal reasons recorded for its item key to show which filters
     * dropped it. For example, an issue whose scenario type is UPDATED finds no seeded entry, so
     * it is added and then removed with the UNKNOWN reason.
     */
    @Override
    public Set<ReasonProvider> whereIsMyIssue(final Issue scenarioIssue, final IssueSearchRequest request)
        throws Exception
    {
        final CompositeIssueRetrieverResult.Builder builder = CompositeIssueRetrieverResult.builder();
        builder.withScenarioIssues(Collections.singletonList(scenarioIssue));
        final CompositeIssueRetrieverResult categorizedIssues = builder.build();
        final MergedIssuesContainer mergedIssuesContainer = new MergedIssuesContainer();
        // The built response is discarded; only the removals recorded in the container matter
        // here.
        mergeSpecializedRetrieverIssues(mergedIssuesContainer, categorizedIssues, request);
        return mergedIssuesContainer.getRemovalReasons(scenarioIssue.getItemKey());
    }

    /**
     * Merges the issues from the specialized retrievers and builds the issue service response.
     *
     * @param mergedIssuesContainer container for merges to be processed in
     * @param categorizedIssues CompositeIssueRetrieverResult
     * @param request IssueSearchRequest
     * @return IssueServiceResponse
     * @throws Exception if merging the issues fails
     */
    private IssueServiceResponse mergeSpecializedRetrieverIssues(
        final MergedIssuesContainer mergedIssuesContainer,
        final CompositeIssueRetrieverResult categorizedIssues,
        final IssueSearchRequest request
    ) throws Exception
    {
        // The order matters. Enrichment and calculation only touch item keys already in the
        // container, so Jira issues must be seeded first. Calculation runs after the scenario step
        // so it can also reach issues that the scenario step added.
        mergeCoreDataIssues(mergedIssuesContainer, categorizedIssues);
        mergeEnrichmentIssues(mergedIssuesContainer, categorizedIssues);
        mergeScenarioIssues(mergedIssuesContainer, categorizedIssues, request);
        mergeCalculationIssues(mergedIssuesContainer, categorizedIssues);

        final List<Issue> mergedIssues = mergedIssuesContainer.toList();

        // Plan and scenario ids are echoed from the request, while the remaining two arguments are
        // the same fixed values for every merged response.
        return new DefaultIssueServiceResponse(
            request.getPlanId(),
            request.getScenarioId(),
            mergedIssues,
            Collections.emptyList(),
            false
        );
    }

    /**
     * Setup base issue set with Jira data.
     *
     * @param mergedIssuesContainer MergedIssuesContainer
     * @param categorizedIssues CompositeIssueRetrieverResult
     */
    private void mergeCoreDataIssues(
        final MergedIssuesContainer mergedIssuesContainer,
        final CompositeIssueRetrieverResult categorizedIssues
    )
    {
        // Each Jira issue becomes a container entry whose values builder starts from the issue's
        // own values, along with its sources, key, assignments, annotations and links.
        for (final Issue issue : categorizedIssues.getJiraIssues())
        {
            final String itemKey = issue.getItemKey();
            final DefaultIssueDescriptionBuilder issueValuesDescriptionBuilder =
                new DefaultIssueDescriptionBuilder(issue.getValues());
            // The originals builder starts empty, so for seeded issues originals later hold only
            // the fields that the scenario step records as changed.
            final MergedIssueResult jiraCoreMergedResult =
                new MergedIssueResult(
                    itemKey,
                    issue.getScenarioType(),
                    issue.getIssueSources(),
                    issue.getIssueKey(),
                    issue.getAssignments(),
                    issue.getAnnotations(),
                    issue.getIssueLinks(),
                    issueValuesDescriptionBuilder,
                    new DefaultIssueDescriptionBuilder()
                );
            mergedIssuesContainer.put(itemKey, jiraCoreMergedResult);
        }
    }

    /**
     * Merges issues for enrichment.
     *
     * @param mergedIssuesContainer container for merges to be processed in
     * @param categorizedIssues     composite issue retriever results with issues to merge
     */
    private void mergeEnrichmentIssues(
        final MergedIssuesContainer mergedIssuesContainer,
        final CompositeIssueRetrieverResult categorizedIssues
    )
    {
        // Enrichment issues whose item key was not seeded from Jira are ignored; for seeded ones,
        // selected planning fields are written over the Jira values.
        for (final Issue issue : categorizedIssues.getEnrichmentIssues())
        {
            final String itemKey = issue.getItemKey();
            if (mergedIssuesContainer.containsKey(itemKey))
            {
                final DefaultIssueDescriptionBuilder valuesDescriptionBuilder =
                        mergedIssuesContainer.get(itemKey).getIssueDescriptionValuesBuilder();
                // Links, team, exclusion flag, baseline dates, later-release flag, earliest start
                // and resources are set from the enrichment values whether or not those fields are
                // defined.
                valuesDescriptionBuilder.setIssueLinks(issue.getValues().getIssueLinks());
                valuesDescriptionBuilder.setTeamKey(issue.getValues().getTeamKey());
                valuesDescriptionBuilder.setExcluded(issue.getValues().getExcluded());
                // Parent is the one exception: it is only replaced when the enrichment parent is
                // defined, so an undefined parent keeps the Jira parent.
                if (issue.getValues().getParent().isDefined())
                {
                    valuesDescriptionBuilder.setParent(issue.getValues().getParent());
                }
                valuesDescriptionBuilder.setBaselineStart(issue.getValues().getBaselineStart());
                valuesDescriptionBuilder.setBaselineEnd(issue.getValues().getBaselineEnd());

                valuesDescriptionBuilder.setLaterRelease(issue.getValues().isLaterRelease());
                valuesDescriptionBuilder.setEarliestStart(issue.getValues().getEarliestStart());
                valuesDescriptionBuilder.setResources(issue.getValues().getResources());
            }
        }
    }

    /**
     * Merges scenario related issue changes.
     *
     * @param mergedIssuesContainer container for merges to be processed in
     * @param categorizedIssues     composite issue retriever results with issues to merge
     */
    private void mergeScenarioIssues(
        final MergedIssuesContainer mergedIssuesContainer,
        final CompositeIssueRetrieverResult categorizedIssues, final IssueSearchRequest issueSearchRequest
    ) throws Exception
    {
        // Excluded version ids arrive as Longs but fix versions are compared as strings, so the
        // ids are converted once per call; for example {42} becomes {"42"}. A null or empty set
        // yields an empty set, which turns release filtering off.
        final Set<Long> excludedReleaseIds = issueSearchRequest.getContext().getExcludedVersionIds();
        final Set<String> excludedReleaseIdStrings = excludedReleaseIds != null && !excludedReleaseIds.isEmpty()
            ? excludedReleaseIds.stream().map(String::valueOf).collect(Collectors.toSet())
            : Collections.emptySet();

        for (final Issue issue : categorizedIssues.getScenarioIssues())
        {
            final String itemKey = issue.getItemKey();
            // An existing entry means the scenario changes a seeded issue, so both its values and
            // its originals are rewritten from the scenario issue.
            if (mergedIssuesContainer.containsKey(itemKey))
            {
                final MergedIssueResult mergedIssueResult = mergedIssuesContainer.get(itemKey);
                final DefaultIssueDescriptionBuilder valuesDescriptionBuilder =
                    mergedIssueResult.getIssueDescriptionValuesBuilder();
                final DefaultIssueDescriptionBuilder originalsDescriptionBuilder =
                    mergedIssueResult.getIssueDescriptionOriginalsBuilder();
                // The description is built from the values builder before either helper writes to
                // it; both helpers read each field's prior value from this description.
                final DefaultIssueDescription existingValues = valuesDescriptionBuilder.build();

                updateOriginalsDescription(originalsDescriptionBuilder, existingValues, issue);
                updateValuesDescription(valuesDescriptionBuilder, existingValues, issue);
            }
            else
            {
                // Without a seeded entry, the scenario issue becomes a new entry whose values and
                // originals are taken directly from the scenario issue.
                mergedIssuesContainer.put(itemKey, createMergedIssueResult(
                    itemKey, issue,
                    new DefaultIssueDescriptionBuilder(issue.getValues()),
                    new DefaultIssueDescriptionBuilder(issue.getOriginals())
                ));
                // A new entry whose scenario type is UPDATED claims to change an issue that was
                // never seeded, so it is removed with the UNKNOWN reason. This check runs only for
                // newly added entries, not for seeded ones.
                filterScenarioIssuesBasedOnType(issue, ScenarioType.UPDATED, mergedIssuesContainer, itemKey,
                        issueSearchRequest);
            }

            // Release exclusion is skipped when the request asks for scenario data only.
            if (!issueSearchRequest.getDataConfiguration().getScenarioOnly())
            {
                filterScenarioIssuesBasedOnExclusionRules(issue, mergedIssuesContainer, excludedReleaseIdStrings, itemKey);
            }

            // Scenario issues of type DELETED are removed after merging, whether they were seeded
            // or new, unless the request keeps deleted issues as decided by
            // shouldRetainDeletedIssue.
            filterScenarioIssuesBasedOnType(issue, ScenarioType.DELETED, mergedIssuesContainer, itemKey,
                    issueSearchRequest);
        }
    }

    /**
     * Removes the entry with reason EXCLUDED_RELEASE when the scenario issue's own fix versions
     * hit any excluded release id; the merged values of the entry are not consulted.
     */
    private void filterScenarioIssuesBasedOnExclusionRules(Issue issue, MergedIssuesContainer mergedIssuesContainer,
        Set<String> excludedReleaseIdStrings, String itemKey)
    {
        // The empty-set check avoids reading fix versions when no releases are excluded.
        if (!excludedReleaseIdStrings.isEmpty() && shouldFilterIssueByExcludedReleases(issue, excludedReleaseIdStrings))
        {
            mergedIssuesContainer.remove(itemKey, ScenarioRemovalReason.EXCLUDED_RELEASE);
        }
    }

    /**
     * Returns true only when the fix versions field is defined, holds a non-empty list, and at
     * least one entry equals an excluded id string. For example, fix versions ["7", "42"] against
     * {"42"} return true, while an undefined field, an absent value or an empty list return false.
     */
    private boolean shouldFilterIssueByExcludedReleases(Issue issue, Set<String> excludedReleaseIdStrings)
    {
        if (!issue.getValues().getFixVersions().isDefined())
        {
            return false;
        }
        Optional<List<String>> fixVersionsOpt = issue.getValues().getFixVersions().getValue();
        if (fixVersionsOpt.isEmpty() || fixVersionsOpt.get().isEmpty())
        {
            return false;
        }
        List<String> fixVersions = fixVersionsOpt.get();
        return fixVersions.stream().anyMatch(excludedReleaseIdStrings::contains);
    }

    /**
     * Merges calculation related changes from calculation retriever.
     *
     * @param mergedIssuesContainer container for merges to be processed in
     * @param categorizedIssues     composite retriever results
     */
    private void mergeCalculationIssues(
        final MergedIssuesContainer mergedIssuesContainer,
        final CompositeIssueRetrieverResult categorizedIssues
    )
    {
        // Calculation issues only replace assignments and annotations, and only for item keys the
        // container reports as present at this point; their field values are not merged.
        categorizedIssues.getCalculationIssues().stream()
            .filter(issue -> mergedIssuesContainer.containsKey(issue.getItemKey()))
            .forEach(issue -> {
                final MergedIssueResult mergedIssue = mergedIssuesContainer.get(issue.getItemKey());
                mergedIssue.setAssignments(issue.getAssignments());
                mergedIssue.setAnnotations(issue.getAnnotations());
            });
    }

    /**
     * Removes the issue from the mergedIssuesContainer, if the scenarioType of the issue matches the given scenarioType.
     *
     * @param issue - the issue to be filtered
     * @param scenarioTypeToFilter - the scenario type to be filter
     * @param mergedIssuesContainer - the container of merged issues
     * @param itemKey - the item key of the merged issue
     */
    private static void filterScenarioIssuesBasedOnType(final Issue issue, final ScenarioType scenarioTypeToFilter,
                                                        final MergedIssuesContainer mergedIssuesContainer,
                                                        final String itemKey, IssueSearchRequest issueSearchRequest)
    {
        // Deleted issues are kept only when the request asks for both deleted issues and
        // scenario-only data. The UPDATED check is never skipped, because the retain rule also
        // requires the filtered type to be DELETED.
        if (shouldRetainDeletedIssue(issueSearchRequest, scenarioTypeToFilter))
        {
            return;
        }

        // orElse(null) lets an issue without a scenario type fall through, since null never equals
        // the requested type.
        if (issue.getScenarioType().orElse(null) == scenarioTypeToFilter)
        {
            mergedIssuesContainer.remove(itemKey, getReasonProviderForScenarioType(scenarioTypeToFilter));
        }
    }

    /**
     * Only DELETED has its own reason; any other type, including UPDATED, is reported as UNKNOWN.
     */
    private static ReasonProvider getReasonProviderForScenarioType(ScenarioType scenarioTypeToFilter)
    {
        if (scenarioTypeToFilter == ScenarioType.DELETED)
        {
            return ScenarioRemovalReason.DELETED;
        }
        else
        {
            return ScenarioRemovalReason.UNKNOWN;
        }
    }

    private static boolean shouldRetainDeletedIssue(IssueSearchRequest issueSearchRequest, ScenarioType scenarioTypeToFilter)
    {
        return issueSearchRequest.getDataConfiguration().getIncludeDeleted() &&
                issueSearchRequest.getDataConfiguration().getScenarioOnly() &&
                scenarioTypeToFilter == ScenarioType.DELETED;
    }

    /**
     * Each field takes the scenario value when it is defined and otherwise keeps the current
     * value, so a scenario can override a field but cannot clear it by leaving it undefined. For
     * example, a scenario summary that is undefined keeps the seeded summary, while a defined one
     * replaces it.
     */
    private void updateValuesDescription(
        final DefaultIssueDescriptionBuilder valuesDescriptionBuilder,
        final DefaultIssueDescription existingValues,
        final Issue issue
    )
        throws DataValidationException
    {
        // set values
        valuesDescriptionBuilder.setTypeId(selectDefinedValue(issue.getValues().getTypeId(), existingValues.getTypeId()));
        valuesDescriptionBuilder.setProjectId(selectDefinedValue(issue.getValues().getProjectId(), existingValues.getProjectId()));
        valuesDescriptionBuilder.setStatus(selectDefinedValue(issue.getValues().getStatus(), existingValues.getStatus()));
        valuesDescriptionBuilder.setLexoRank(selectDefinedValue(issue.getValues().getLexoRank(), existingValues.getLexoRank()));        
        valuesDescriptionBuilder.setCreated(selectDefinedValue(issue.getValues().getCreated(), existingValues.getCreated()));
        valuesDescriptionBuilder.setAssignee(selectDefinedValue(issue.getValues().getAssignee(), existingValues.getAssignee()));
        valuesDescriptionBuilder.setPriority(selectDefinedValue(issue.getValues().getPriority(), existingValues.getPriority()));
        valuesDescriptionBuilder.setSummary(selectDefinedValue(issue.getValues().getSummary(), existingValues.getSummary()));
        valuesDescriptionBuilder.setParent(selectDefinedValue(issue.getValues().getParent(), existingValues.getParent()));
        valuesDescriptionBuilder.setBaselineStart(
            selectDefinedValue(issue.getValues().getBaselineStart(), existingValues.getBaselineStart())
        );
        valuesDescriptionBuilder.setBaselineEnd(
            selectDefinedValue(issue.getValues().getBaselineEnd(), existingValues.getBaselineEnd())
        );
        valuesDescriptionBuilder.setTimeEstimate(
            selectDefinedValue(issue.getValues().getTimeEstimate(), existingValues.getTimeEstimate())
        );
        valuesDescriptionBuilder.setTeamKey(selectDefinedValue(issue.getValues().getTeamKey(), existingValues.getTeamKey()));
        valuesDescriptionBuilder.setDescription(
            selectDefinedValue(issue.getValues().getDescription(), existingValues.getDescription())
        );
        valuesDescriptionBuilder.setLaterRelease(
            selectDefinedValue(issue.getValues().isLaterRelease(), existingValues.isLaterRelease())
        );
        valuesDescriptionBuilder.setFixVersions(
            selectDefinedValue(issue.getValues().getFixVersions(), existingValues.getFixVersions())
        );
        valuesDescriptionBuilder.setStoryPoints(
            selectDefinedValue(issue.getValues().getStoryPoints(), existingValues.getStoryPoints())
        );
        valuesDescriptionBuilder.setTimeSpent(
            selectDefinedValue(issue.getValues().getTimeSpent(), existingValues.getTimeSpent())
        );
        valuesDescriptionBuilder.setSprint(selectDefinedValue(issue.getValues().getSprint(), existingValues.getSprint()));
        valuesDescriptionBuilder.setCompletedSprints(
            selectDefinedValue(issue.getValues().getCompletedSprints(), existingValues.getCompletedSprints())
        );
        valuesDescriptionBuilder.setExcluded(selectDefinedValue(issue.getValues().getExcluded(), existingValues.getExcluded()));
        valuesDescriptionBuilder.setResources(selectDefinedValue(issue.getValues().getResources(), existingValues.getResources()));
        valuesDescriptionBuilder.setLabels(selectDefinedValue(issue.getValues().getLabels(), existingValues.getLabels()));
        valuesDescriptionBuilder.setComponents(selectDefinedValue(issue.getValues().getComponents(), existingValues.getComponents()));
        valuesDescriptionBuilder.setThemes(selectDefinedValue(issue.getValues().getThemes(), existingValues.getThemes()));
        valuesDescriptionBuilder.setDistribution(selectDefinedValue(
            issue.getValues().getEstimateDistribution(),
            existingValues.getEstimateDistribution()
        ));
        valuesDescriptionBuilder.setOriginalDistribution(selectDefinedValue(
            issue.getValues().getOriginalEstimateDistribution(),
            existingValues.getOriginalEstimateDistribution()
        ));
        valuesDescriptionBuilder.setEarliestStart(
            selectDefinedValue(issue.getValues().getEarliestStart(), existingValues.getEarliestStart())
        );
        valuesDescriptionBuilder.setOriginalTimeEstimate(
            selectDefinedValue(issue.getValues().getOriginalTimeEstimate(), existingValues.getOriginalTimeEstimate())
        );
        valuesDescriptionBuilder.setOriginalStoryPoints(
            selectDefinedValue(issue.getValues().getOriginalStoryPoints(), existingValues.getOriginalStoryPoints())
        );
        valuesDescriptionBuilder.setDueDate(selectDefinedValue(issue.getValues().getDueDate(), existingValues.getDueDate()));

        // Issue links and custom fields are not taken wholesale like the fields above; they are
        // merged element by element so that scenario additions, changes and deletions apply to
        // individual entries.
        setIssueLinksInValues(valuesDescriptionBuilder, existingValues.getIssueLinks(), issue.getValues().getIssueLinks());

        setMergedCustomFields(
            valuesDescriptionBuilder,
            existingValues.getCustomFields(),
            issue.getValues().getCustomFields()
        );
    }

    /**
     * Builds the values list of links. New non-deleted scenario links are added, existing links
     * are replaced by their scenario version or dropped when the scenario marks them DELETED, and
     * untouched existing links are kept. For example, existing {A, B, D} with changes {A: DELETED,
     * B: updated, C: added} gives C first, then B's scenario version and D.
     */
    private void setIssueLinksInValues(
        final DefaultIssueDescriptionBuilder builder,
        final ValueField<List<SimpleIssueLink>> existingIssueLinks,
        final ValueField<List<SimpleIssueLink>> changedIssueLinks
    )
        throws DataValidationException
    {
        // When neither side defines links, the builder is left untouched rather than being set to
        // an empty or undefined list.
        if (!existingIssueLinks.isDefined() && !changedIssueLinks.isDefined())
        {
            return;
        }

        List<SimpleIssueLink> mergedLinks = new ArrayList<>();
        Map<String, SimpleIssueLink> existingMap = toMap(existingIssueLinks);
        Map<String, SimpleIssueLink> changedMap = toMap(changedIssueLinks);

        // Every changed link must carry a scenario type, because get() on an empty Optional throws
        // NoSuchElementException.
        Set<String> addedOrUpdated =
            changedMap.entrySet().stream()
                .filter(e -> e.getValue().getScenarioType().get() != ScenarioType.DELETED)
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());

        Set<String> deleted =
            changedMap.entrySet().stream()
                .filter(e -> e.getValue().getScenarioType().get() == ScenarioType.DELETED)
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());

        // Handle added links
        for (String key : addedOrUpdated)
        {
            // Only keys absent from the existing map count as additions; keys that are present are
            // handled in the loop below, so each key is added at most once.
            if (!existingMap.containsKey(key))
            {
                mergedLinks.add(changedMap.get(key));
            }
        }

        // Handle updates and deletions
        for (String key : existingMap.keySet())
        {
            // Output order follows the iteration order of the maps, not the order of either input
            // list.
            if (addedOrUpdated.contains(key))
            {
                mergedLinks.add(changedMap.get(key));
            }
            else if (!deleted.contains(key))
            {
                mergedLinks.add(existingMap.get(key));
            }
        }

        // An empty result is stored as undefined rather than as a defined empty list, for example
        // when the scenario deletes every existing link.
        if (!mergedLinks.isEmpty())
        {
            builder.setIssueLinks(ValueField.createDefined(mergedLinks));
        }
        else
        {
            builder.setIssueLinks(ValueField.createUndefined());
        }
    }

    /**
     * Indexes links by their linked item key; an undefined field, or a defined field without a
     * value, gives an empty map.
     */
    private Map<String, SimpleIssueLink> toMap(ValueField<List<SimpleIssueLink>> links)
    {
        return links.isDefined()
            ? links.getValue().orElse(Collections.emptyList()).stream()
            .collect(Collectors.toMap(
                SimpleIssueLink::getItemKey,
                link -> link,
                (existing, v) -> {
                    // Exact duplicates collapse to one entry, but two different links to the same
                    // item key raise IllegalStateException and abort the whole merge.
                    if (existing.equals(v)) { return existing; }
                    throw new IllegalStateException(
                            "Received duplicate issue links for item key: " + existing.getItemKey());
                }))
            : Collections.emptyMap();
    }

    /**
     * For each field the scenario issue defines, the originals builder receives that field's value
     * from before the scenario change. Fields the scenario leaves undefined are not written and
     * keep whatever the originals builder already held.
     */
    private void updateOriginalsDescription(
        final DefaultIssueDescriptionBuilder builder,
        final DefaultIssueDescription existingValues,
        final Issue newIssue
    ) throws Exception
    {
        // The setter is handed the existing value, not the scenario value; the scenario field only
        // decides whether the setter runs.
        setIfDefined(builder, newIssue.getValues().getTypeId(), existingValues.getTypeId(),
            (b, v) -> b.setTypeId(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getProjectId(), existingValues.getProjectId(),
            (b, v) -> b.setProjectId(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getStatus(), existingValues.getStatus(),
            (b, v) -> b.setStatus(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getLexoRank(), existingValues.getLexoRank(),
            (b, v) -> b.setLexoRank(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getCreated(), existingValues.getCreated(),
            (b, v) -> b.setCreated(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getAssignee(), existingValues.getAssignee(),
            (b, v) -> b.setAssignee(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getPriority(), existingValues.getPriority(),
            (b, v) -> b.setPriority(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getSummary(), existingValues.getSummary(),
            (b, v) -> b.setSummary(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getParent(), existingValues.getParent(),
            (b, v) -> b.setParent(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getBaselineStart(), existingValues.getBaselineStart(),
            (b, v) -> b.setBaselineStart(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getBaselineEnd(), existingValues.getBaselineEnd(),
            (b, v) -> b.setBaselineEnd(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getTimeEstimate(), existingValues.getTimeEstimate(),
            (b, v) -> b.setTimeEstimate(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getTeamKey(), existingValues.getTeamKey(),
            (b, v) -> b.setTeamKey(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getDescription(), existingValues.getDescription(),
            (b, v) -> b.setDescription(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().isLaterRelease(), existingValues.isLaterRelease(),
            (b, v) -> b.setLaterRelease(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getFixVersions(), existingValues.getFixVersions(),
            (b, v) -> b.setFixVersions(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getStoryPoints(), existingValues.getStoryPoints(),
            (b, v) -> b.setStoryPoints(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getTimeSpent(), existingValues.getTimeSpent(),
            (b, v) -> b.setTimeSpent(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getSprint(), existingValues.getSprint(),
            (b, v) -> b.setSprint(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getCompletedSprints(), existingValues.getCompletedSprints(),
            (b, v) -> b.setCompletedSprints(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getExcluded(), existingValues.getExcluded(),
            (b, v) -> b.setExcluded(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getResources(), existingValues.getResources(),
            (b, v) -> b.setResources(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getLabels(), existingValues.getLabels(),
            (b, v) -> b.setLabels(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getComponents(), existingValues.getComponents(),
            (b, v) -> b.setComponents(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getThemes(), existingValues.getThemes(),
            (b, v) -> b.setThemes(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getEstimateDistribution(), existingValues.getEstimateDistribution(),
            (b, v) -> b.setDistribution(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getOriginalEstimateDistribution(), existingValues.getOriginalEstimateDistribution(),
            (b, v) -> b.setOriginalDistribution(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getEarliestStart(), existingValues.getEarliestStart(),
            (b, v) -> b.setEarliestStart(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getOriginalTimeEstimate(), existingValues.getOriginalTimeEstimate(),
            (b, v) -> b.setOriginalTimeEstimate(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getOriginalStoryPoints(), existingValues.getOriginalStoryPoints(),
            (b, v) -> b.setOriginalStoryPoints(ValueField.createDefined(v.getValue())));

        setIfDefined(builder, newIssue.getValues().getDueDate(), existingValues.getDueDate(),
            (b, v) -> b.setDueDate(ValueField.createDefined(v.getValue())));

        // Links and custom fields follow their own originals rules instead of setIfDefined.
        setIssueLinksInOriginals(builder, existingValues.getIssueLinks(), newIssue.getValues().getIssueLinks());

        setCustomFieldsInOriginals(builder, existingValues.getCustomFields(),
            newIssue.getValues().getCustomFields());
    }

    /**
     * Runs the setter with existingValueField only when valueField is defined. For example, if the
     * scenario defines a status and the prior status was X, originals get status X; if the
     * scenario status is undefined, nothing is written.
     */
    private <T> void setIfDefined(
        final DefaultIssueDescriptionBuilder builder,
        final ValueField<T> valueField,
        final ValueField<T> existingValueField,
        final ValueSetter<T> setter
    ) throws Exception
    {
        if (valueField.isDefined())
        {
            setter.set(builder, existingValueField);
        }
    }

    /**
     * For the originals merge, only the links that are in the existing scenario AND are referenced in the new (updated) scenario
     * should be added.
     *
     * @param builder The builder for the merged Originals.
     * @param existingIssueLinks   The existing IssueLink List.
     * @param changedIssueLinks    The changed IssueLink List.
     *
     */
    private void setIssueLinksInOriginals(
        final DefaultIssueDescriptionBuilder builder,
        final ValueField<List<SimpleIssueLink>> existingIssueLinks,
        final ValueField<List<SimpleIssueLink>> changedIssueLinks
    ) throws DataValidationException
    {
        if (!existingIssueLinks.isDefined() && !changedIssueLinks.isDefined())
        {
            return;
        }

        // Only the keys of the changed links matter here, and the kept link objects come from the
        // existing side. Changed links of any scenario type, including DELETED, select their
        // existing counterpart. For example, existing {A, B} and changed {B, C} give [existing B].
        Map<String, SimpleIssueLink> existingMap = toMap(existingIssueLinks);
        Set<String> changedKeys = toMap(changedIssueLinks).keySet();

        // only links that exist in original AND in new scenario
        List<SimpleIssueLink> originalsList =
            changedKeys.stream()
                .filter(existingMap::containsKey)
                .map(existingMap::get)
                .toList();

        // As with values, an empty result becomes undefined, which replaces any links previously
        // held in originals.
        if (!originalsList.isEmpty())
        {
            builder.setIssueLinks(ValueField.createDefined(originalsList));
        }
        else
        {
            builder.setIssueLinks(ValueField.createUndefined());
        }
    }

    /**
     * Creates a new MergedIssueResult from the scenario issue and the given description builders.
     *
     * @param itemKey the unique item key for the issue
     * @param issue the new, updated ScenarioIssue
     * @param valuesDescriptionBuilder the builder for the values.
     * @param originalsDescriptionBuilder the builder for the originals.
     * @return the new MergedIssueResult
     */
    private MergedIssueResult createMergedIssueResult(
        final String itemKey,
        final Issue issue,
        final DefaultIssueDescriptionBuilder valuesDescriptionBuilder,
        final DefaultIssueDescriptionBuilder originalsDescriptionBuilder
    )
    {
        // Scenario type, sources, key, assignments, annotations and links come from the scenario
        // issue itself rather than from either description.
        return new MergedIssueResult(
            itemKey,
            issue.getScenarioType(),
            issue.getIssueSources(),
            issue.getIssueKey(),
            issue.getAssignments(),
            issue.getAnnotations(),
            issue.getIssueLinks(),
            valuesDescriptionBuilder,
            originalsDescriptionBuilder
        );
    }

    /**
     * Only custom fields that exist on the values (corresponding to the existing Jira issue) should be in originals, if they got updated in the Scenario.
     *
     * @param builder Builder of the current originals-issue.
     * @param existingCustomFields Custom fields that exist in the Original issue.
     * @param newCustomFields Custom fields that were updated in the scenario
     * @throws DataValidationException if the custom fields cannot be set on the builder
     */
    private void setCustomFieldsInOriginals(final DefaultIssueDescriptionBuilder builder,
                                            List<IssueCustomField> existingCustomFields,
                                            List<IssueCustomField> newCustomFields) throws DataValidationException
    {
        // Nothing is written when both lists are null or empty.
        if ((newCustomFields == null || newCustomFields.isEmpty()) && (existingCustomFields == null || existingCustomFields.isEmpty()))
        {
            return;
        }

        // Collectors.toMap without a merge function throws IllegalStateException if either list
        // repeats a custom field id.
        final Map<Long, IssueCustomField> existingFieldsMap = existingCustomFields == null
            ? Collections.emptyMap()
            : existingCustomFields.stream().collect(Collectors.toMap(IssueCustomField::getCustomFieldId, field -> field));
        final Map<Long, IssueCustomField> newFieldsMap = newCustomFields == null
            ? Collections.emptyMap()
            : newCustomFields.stream().collect(Collectors.toMap(IssueCustomField::getCustomFieldId, field -> field));

        // merge all unique ids to later get pairs of matching custom fields
        final Set<Long> customFieldIds = new HashSet<>();
        customFieldIds.addAll(existingFieldsMap.keySet());
        customFieldIds.addAll(newFieldsMap.keySet());

        final List<IssueCustomField> mergedOriginals = new ArrayList<>();

        // For each id: present only in the scenario adds an empty field with that id, present on
        // both sides adds the existing field, and present only on the existing side adds nothing.
        // For example, existing {10, 11} and new {11, 12} give existing 11 and an empty 12, in set
        // iteration order.
        for (Long customFieldId : customFieldIds)
        {
            final IssueCustomField existingCustomField = existingFieldsMap.get(customFieldId);
            final IssueCustomField newCustomField = newFieldsMap.get(customFieldId);

            // custom field got deleted --> do not add anything to originals

            // custom field got created in scenario --> put an empty custom field into originals
            if (existingCustomField == null && newCustomField != null)
            {
                mergedOriginals.add(DefaultIssueCustomFieldBuilder.builder(customFieldId).build());
            }
            // custom field existed in both --> add original to originals
            else if (existingCustomField != null && newCustomField != null)
            {
                mergedOriginals.add(existingCustomField);
            }
        }
        // If no id qualified, the originals custom fields are left as they were.
        if (!mergedOriginals.isEmpty())
        {
            builder.setCustomFields(mergedOriginals);
        }
    }

    /**
     * Merges two lists of custom fields: the list of existing (default) custom fields and the list of custom fields configured in the scenario
     * A changed custom field overrides the existing one and is added to the merged output. All other changed custom fields are added as well.
     * @param builder Builder of the current values-issue.
     * @param existingCustomFields Custom fields configured for an issue.
     * @param newCustomFields      Custom fields configured for an issue on scenario level.
     * @throws DataValidationException if the custom fields cannot be set on the builder
     */
    private void setMergedCustomFields(final DefaultIssueDescriptionBuilder builder,
                                       List<IssueCustomField> existingCustomFields,
                                       List<IssueCustomField> newCustomFields) throws DataValidationException
    {
        // With no scenario custom fields, the values keep their current custom fields unchanged.
        if (newCustomFields == null || newCustomFields.isEmpty())
        {
            return;
        }

        // With no existing fields, the scenario list is used as it is, without any comparison.
        if (existingCustomFields == null || existingCustomFields.isEmpty())
        {
            builder.setCustomFields(newCustomFields);
            return;

        }

        // Duplicate ids in the existing list throw IllegalStateException here. Duplicates in
        // newCustomFields are not checked, and a later one replaces an earlier one when their
        // values differ.
        final Map<Long, IssueCustomField> mergedFieldsMap = existingCustomFields.stream().collect(Collectors.toMap(IssueCustomField::getCustomFieldId, field -> field));

        for (IssueCustomField newCustomField : newCustomFields)
        {
            long fieldId = newCustomField.getCustomFieldId();
            IssueCustomField existingField = mergedFieldsMap.get(fieldId);

            // A scenario field replaces the existing one when its id is new or any compared value
            // differs, while an equal field keeps the existing instance. For example, existing
            // {10:"a", 11:"b"} and new {11:"c", 12:"d"} give 10:"a", 11:"c" and 12:"d".
            if (existingField == null || isCustomFieldValueUpdated(newCustomField, existingField))
            {
                mergedFieldsMap.put(fieldId, newCustomField);
            }
        }
        // The output order follows the map, not either input list.
        builder.setCustomFields(new ArrayList<>(mergedFieldsMap.values())); // write merged fields back to values of issue
    }

    /**
     * Checks if the value of a custom field got updated in a scenario
     * @param newField instance of changed / added custom field in a scenario
     * @param existingField instance of original custom field in a baseline
     * @return true if any of the values differs
     */
    private boolean isCustomFieldValueUpdated(IssueCustomField newField, IssueCustomField existingField)
    {
        // Objects.equals treats two nulls as equal, so fields that leave the same value kinds
        // empty compare as equal; attributes other than these five values are not compared.
        return !Objects.equals(newField.getStringValue(), existingField.getStringValue()) ||
            !Objects.equals(newField.getTextValue(), existingField.getTextValue()) ||
            !Objects.equals(newField.getDoubleValue(), existingField.getDoubleValue()) ||
            !Objects.equals(newField.getLongValue(), existingField.getLongValue()) ||
            !Objects.equals(newField.getMultiStringValue(), existingField.getMultiStringValue());
    }

    /**
     * Selects the fallback value if the primary is not defined.
     *
     * @param primary the primary value
     * @param fallback the fallback value
     * @param <T> the type of the value field
     * @return the defined value
     */
    private <T> ValueField<T> selectDefinedValue(final ValueField<T> primary, final ValueField<T> fallback)
    {
        // Returns the primary whenever it is defined, even if the fallback is also defined. For
        // example, a primary that is undefined and a fallback defined as 5 give the fallback.
        return primary.isDefined() ? primary : fallback;
    }

    /**
     * Functional interface to set a value in the builder.
     *
     * @param <T> the type of the value
     */
    @FunctionalInterface
    private interface ValueSetter<T>
    {
        /**
         * Unlike BiConsumer, this setter may throw checked exceptions, which setIfDefined passes
         * on to its caller.
         */
        void set(DefaultIssueDescriptionBuilder builder, ValueField<T> value) throws Exception;
    }
}
