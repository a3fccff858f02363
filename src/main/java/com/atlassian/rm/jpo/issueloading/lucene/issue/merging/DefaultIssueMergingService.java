/*
 * Turns one issue's per-index query results into a single result, or into an invalid one when the
 * issue is dropped. merge first checks the filter with matchesAsMerged. It then lays down the core
 * document and each enrichment document in turn, applies the scenario document through
 * mergeScenario, and last attaches each calculation document as an assignment. The merged values,
 * matched fields and matched issue sources are new collections created in merge, so the layers'
 * own maps and sets are not changed.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.merging;

import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueCombinedQueryResult;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.DocumentValues;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueIndexQueryResult;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueIndexQueryResultList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Merges an issue's documents: the host's values, the enrichment's over them, then each value the scenario changed,
 * keeping the replaced value as the original; the scenario's issue links join the host's, and the calculation's
 * documents become the issue's assignments. The issue is left out when a filtered field that any of its documents
 * matches is not matched by the document its value comes from: the scenario's for a field it changed, else the host's.
 */
@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.merging.DefaultIssueMergingService")
public class DefaultIssueMergingService implements MergingService<IssueCombinedQueryResult, IssueMergeResult>
{
    private final IssueFieldNaming issueFieldNaming;

    @Autowired
    DefaultIssueMergingService(final IssueFieldNaming issueFieldNaming)
    {
        this.issueFieldNaming = issueFieldNaming;
    }

    @Override
    public IssueMergeResult merge(final IssueCombinedQueryResult readerResult)
    {
        final Map<IssueIndexType, IssueIndexQueryResultList> results = readerResult.getResults();
        // Only the first document of each type counts. Any further core or scenario documents for
        // the same issue are ignored.
        final Optional<IssueIndexQueryResult> core = first(results, IssueIndexType.CORE);
        final Optional<IssueIndexQueryResult> scenario = first(results, IssueIndexType.SCENARIO);
        // An issue with neither a core nor a scenario document is dropped, even if it has
        // enrichment or calculation documents. An issue that fails the filter check is dropped
        // too, and || skips that check when both are absent.
        if (core.isEmpty() && scenario.isEmpty() || !matchesAsMerged(results, core, scenario))
        {
            return new IssueMergeResult(readerResult.getId(), Optional.empty());
        }
        // The merged result takes these collections before any layer is applied, so the loop below
        // and mergeScenario fill the same objects.
        final DocumentValues values = new DocumentValues();
        final Set<String> matchedFields = new HashSet<>();
        final Set<Long> matchedIssueSources = new HashSet<>();
        final IssueIndexQueryResult merged = new IssueIndexQueryResult(values, matchedFields, matchedIssueSources);
        // Core comes first, then the enrichment documents in list order.
        final List<IssueIndexQueryResult> hostLayers = new ArrayList<>();
        core.ifPresent(hostLayers::add);
        hostLayers.addAll(results.getOrDefault(IssueIndexType.CORE_ENRICHMENT, new IssueIndexQueryResultList()));
        for (final IssueIndexQueryResult layer : hostLayers)
        {
            // putAll overwrites, so a later layer wins for a shared field. For example, core
            // {status: open, team: 1} then enrichment {team: 2} gives {status: open, team: 2}.
            values.putAll(layer.getValues());
            // Matched fields and issue sources are unioned across layers, never replaced.
            matchedFields.addAll(layer.getMatchedFields());
            matchedIssueSources.addAll(layer.getMatchedIssueSources());
        }
        // The scenario goes last, so its changes win over core and enrichment. The flag tells
        // mergeScenario whether host values exist to keep as originals.
        scenario.ifPresent(changes -> mergeScenario(merged, changes, core.isPresent()));
        // Calculation documents never enter the values. Each becomes one assignment, in list
        // order, even when no core document exists.
        for (final IssueIndexQueryResult assignment : results.getOrDefault(IssueIndexType.CALCULATION, new IssueIndexQueryResultList()))
        {
            merged.getAssignments().add(assignment.getValues());
        }
        return new IssueMergeResult(readerResult.getId(), Optional.of(merged));
    }

    /**
     * Applies a scenario document to the merged result. Without a core document all of the
     * scenario's values are copied. With one, only the fields flagged as modified change, and the
     * value each replaces is kept.
     */
    private void mergeScenario(final IssueIndexQueryResult merged, final IssueIndexQueryResult scenario, final boolean inHost)
    {
        final IssueFieldNamingDefinition names = issueFieldNaming.get();
        final DocumentValues values = merged.getValues();
        final DocumentValues changes = scenario.getValues();
        // The scenario's matched fields always join, even when it modified nothing. Its matched
        // issue sources never do.
        merged.getMatchedFields().addAll(scenario.getMatchedFields());
        // With no core document there is no host value to keep as original, so the scenario's
        // values go in over any enrichment values and nothing else is done.
        if (!inHost)
        {
            values.putAll(changes);
            return;
        }
        // Read before the loop, because a modified link field would already be overwritten by the
        // scenario's links when the two are joined below.
        final Object hostLinks = values.get(names.getIssueLinkFieldName());
        changes.getModified().forEach((field, modified) -> {
            // Fields flagged false keep the host value even if the scenario document holds a value
            // for them.
            if (modified)
            {
                // Example: host {summary: A} and scenario summary B, flagged true, give value B
                // and original A. If the scenario has no summary entry, summary is removed and A
                // is still kept. The original is null when the host had no value.
                merged.getOriginalValues().put(field, values.get(field));
                if (changes.containsKey(field))
                {
                    values.put(field, changes.get(field));
                }
                else
                {
                    values.remove(field);
                }
            }
        });
        // Always set from the scenario, as null when its document lacks the field. HashMap accepts
        // a null value.
        values.put(names.getScenarioTypeFieldName(), changes.get(names.getScenarioTypeFieldName()));
        // The scenario's links are added after the host's links instead of replacing them. For
        // example, host [L1] and scenario [L2] give [L1, L2]. A host value that is not a List
        // counts as no links. The scenario's value must be a List or the cast fails.
        if (changes.containsKey(names.getIssueLinkFieldName()))
        {
            final List<Object> links = new ArrayList<>(hostLinks instanceof List<?> list ? list : List.of());
            links.addAll((List<?>) changes.get(names.getIssueLinkFieldName()));
            values.put(names.getIssueLinkFieldName(), links);
        }
    }

    /**
     * Checks that the issue still matches the filter once merged. Every field that any
     * non-calculation document matched counts as filtered. Each such field must also be matched by
     * the document whose value the merged issue will show.
     */
    private boolean matchesAsMerged(final Map<IssueIndexType, IssueIndexQueryResultList> results, final Optional<IssueIndexQueryResult> core,
                                    final Optional<IssueIndexQueryResult> scenario)
    {
        final Set<String> filteredFields = new HashSet<>();
        results.forEach((indexType, layer) -> {
            // Calculation documents take no part in the filter check.
            if (indexType != IssueIndexType.CALCULATION)
            {
                layer.forEach(result -> filteredFields.addAll(result.getMatchedFields()));
            }
        });
        // The id field is removed, so it is never required of the deciding document.
        filteredFields.remove(issueFieldNaming.get().getIdFieldName());
        for (final String field : filteredFields)
        {
            // The scenario decides a field when there is no core document or when it flagged that
            // field modified. Otherwise core decides. Example: core status open matched, and the
            // scenario changed status but did not match it, so the issue is dropped. A field
            // matched only by an enrichment document fails unless the deciding document matched it
            // too.
            final Optional<IssueIndexQueryResult> source = core.isEmpty()
                    || scenario.map(changes -> changes.getValues().getModified().getOrDefault(field, false)).orElse(false) ? scenario : core;
            if (!source.map(result -> result.getMatchedFields().contains(field)).orElse(false))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * A type missing from the map reads as an empty list, so an absent index gives an empty
     * Optional.
     */
    private static Optional<IssueIndexQueryResult> first(final Map<IssueIndexType, IssueIndexQueryResultList> results,
                                                        final IssueIndexType indexType)
    {
        return results.getOrDefault(indexType, new IssueIndexQueryResultList()).stream().findFirst();
    }
}
