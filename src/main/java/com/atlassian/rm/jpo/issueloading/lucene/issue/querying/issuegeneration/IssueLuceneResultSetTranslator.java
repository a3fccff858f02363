/*
 * Turns the merged per-item index results of a limited query into Issue objects, keyed by item
 * key, and passes the query's has-more flag through unchanged. translate picks between a plain
 * path and an enriched path based on two feature flags. The enriched path first bulk-fetches issue
 * links and JPO issue properties for all numeric item keys. It writes them into each index result,
 * into original values when the index already holds that field. Both paths build one set of
 * auto-builder components per call and share it across every issue that call creates. Items whose
 * merge produced no result are left out.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.issuegeneration;

import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.env.issues.CollectionIssueProperty;
import com.atlassian.rm.jpo.basics.issue.Issue;
import com.atlassian.rm.jpo.basics.issue.IssueAnnotation;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioItemKeyHandler;
import com.atlassian.rm.jpo.env.features.EnvironmentFeatureService;
import com.atlassian.rm.jpo.env.issues.IssueLinkIssueEnrichmentService;
import com.atlassian.rm.jpo.env.issues.IssuePropertyEnrichmentService;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.issueloading.IssueLoadingRuntimeException;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.merging.IssueMergeResult;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueIndexQueryResult;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.LimitedIssueLuceneQueryResult;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context.QueristContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component (
        "com.atlassian.rm.jpo.issueloading.lucene.issue.querying.issuegeneration.IssueLuceneResultSetTranslator")
public class IssueLuceneResultSetTranslator
{
    private static final Log LOGGER = Log.with(IssueLuceneResultSetTranslator.class);

    private final LuceneResultIssueFactory issueFactory;
    // Each translate call asks every factory here for a new component, so the components are per
    // call and not shared across calls.
    private final List<IssueDescriptionAutoBuilderComponentFactory> autoBuilderComponentFactories;
    private final EnvironmentFeatureService featureService;
    private final IssueLinkIssueEnrichmentService issueLinkIssueEnrichmentService;
    private final IssuePropertyEnrichmentService issuePropertyEnrichmentService;
    private final IssueFieldNaming issueFieldNaming;

    @Autowired
    IssueLuceneResultSetTranslator(
            LuceneResultIssueFactory issueFactory,
            List<IssueDescriptionAutoBuilderComponentFactory> autoBuilderComponentFactories,
            EnvironmentFeatureService featureService,
            IssueLinkIssueEnrichmentService issueLinkIssueEnrichmentService,
            IssuePropertyEnrichmentService issuePropertyEnrichmentService,
            IssueFieldNaming issueFieldNaming)
    {

        this.issueFactory = issueFactory;
        this.autoBuilderComponentFactories = autoBuilderComponentFactories;
        this.featureService = featureService;
        this.issueLinkIssueEnrichmentService = issueLinkIssueEnrichmentService;
        this.issuePropertyEnrichmentService = issuePropertyEnrichmentService;
        this.issueFieldNaming = issueFieldNaming;
    }

    public TranslatedLimitedIssueResult translate(
            final QueristContext context,
            final LimitedIssueLuceneQueryResult<List<IssueMergeResult>> queristResult,
            final LuceneIssueQueryDataConfiguration dataConfiguration)
            throws DataValidationException
    {
        // The plain path runs only when both flags are off; if either is on, the enriched path
        // runs and checks each flag again on its own.
        if (!featureService.isDirectLoadIssueLinksEnabled() && !featureService.isDirectLoadJpoPropertiesEnabled())
        {
            return createIssueFromMergeResult(context, queristResult, dataConfiguration);
        }

        return createEnrichedIssueFromMergeResult(context, queristResult, dataConfiguration);
    }

    private TranslatedLimitedIssueResult createEnrichedIssueFromMergeResult(
            final QueristContext context,
            final LimitedIssueLuceneQueryResult<List<IssueMergeResult>> queristResult,
            final LuceneIssueQueryDataConfiguration dataConfiguration)
            throws DataValidationException
    {
        // Keyed by item key, so if the result list holds the same key twice, the later issue
        // replaces the earlier one.
        final Map<String, Issue> issues = new HashMap<>();
        final boolean isScopeCompletedSprintsPreserved = featureService.isScopeCompletedSprintsPreserved();
        final boolean isDirectLoadIssueLinksEnabled = featureService.isDirectLoadIssueLinksEnabled();
        final boolean isDirectLoadJpoPropertiesEnabled = featureService.isDirectLoadJpoPropertiesEnabled();

        // The same preserved-completed-sprints flag given to the factories here is also passed to
        // createIssue below, so components and factory see one value per call.
        List<IssueDescriptionAutoBuilderComponent> perRequestBuilders = new ArrayList<>();
        for (IssueDescriptionAutoBuilderComponentFactory factory : autoBuilderComponentFactories)
        {
            perRequestBuilders.add(factory.create(isScopeCompletedSprintsPreserved));
        }

        // Links are fetched once for the whole batch instead of per issue; with the flag off an
        // empty map is used, so the per-item lookups fall back to empty lists.
        Map<String, List<String>> issueLinksByIssueKey = isDirectLoadIssueLinksEnabled ?
                fetchIssueLinksForIssues(queristResult, dataConfiguration) :
                Collections.emptyMap();

        // Unlike the link fetch, a failure here is not swallowed: fetchJpoIssuePropertiesForIssues
        // rethrows it, so the whole translation fails.
        Map<String, Map<String, Object>> jpoIssuePropertiesByIssueKey = isDirectLoadJpoPropertiesEnabled?
                fetchJpoIssuePropertiesForIssues(context, queristResult, dataConfiguration) :
                Collections.emptyMap();

        // Read once before the loop because the same field name applies to every result.
        final String issueLinkFieldName = issueFieldNaming.get().getIssueLinkFieldName();
        for (IssueMergeResult mergeResult : queristResult.getResult())
        {
            // Items with no merged result get no Issue and are absent from the returned map.
            if (!mergeResult.getResult().isPresent())
            {
                continue;
            }

            final IssueIndexQueryResult result = mergeResult.getResult().get();
            final String itemKey = mergeResult.getItemKey();

            List<String> issueLinks = issueLinksByIssueKey.getOrDefault(itemKey, Collections.emptyList());

            if (isDirectLoadIssueLinksEnabled)
            {
                // The links are written into the index result itself, so the issue factory reads
                // them alongside the indexed fields.
                addIssueLinks(
                        issueLinksByIssueKey.getOrDefault(itemKey, Collections.emptyList()),
                        issueLinkFieldName,
                        result);
            }

            if (isDirectLoadJpoPropertiesEnabled)
            {
                addJpoIssueProperties(
                        jpoIssuePropertiesByIssueKey.getOrDefault(itemKey, Collections.emptyMap()),
                        result);
            }

            // Annotations come from the query context per item key and are passed unchanged to the
            // factory.
            final List<IssueAnnotation> annotations = context.getAnnotations(itemKey);

            final Issue issue = issueFactory.createIssue(
                    perRequestBuilders,
                    context.getQuery(),
                    itemKey,
                    result,
                    annotations,
                    dataConfiguration,
                    isScopeCompletedSprintsPreserved);

            issues.put(itemKey, issue);
        }

        return new TranslatedLimitedIssueResult(issues, queristResult.hasMore());
    }

    // An empty list leaves the result untouched. If values already has the link field, the index
    // value stays and the fetched links go to original values. Otherwise the fetched links become
    // the value: with no link field in values, ["A","B"] is put under that field name in values.
    private void addIssueLinks(List<String> issueLinks, String issueLinkFieldName, IssueIndexQueryResult result)
    {
        if (!issueLinks.isEmpty())
        {
            if (result.getValues().containsKey(issueLinkFieldName))
            {
                result.getOriginalValues().put(issueLinkFieldName, issueLinks);
            }

            else
            {
                result.getValues().put(issueLinkFieldName, issueLinks);
            }
        }
    }

    // Same rule as addIssueLinks but per property key: a key already in values keeps its indexed
    // value and the fetched value goes to original values, while a new key is added to values. An
    // empty map changes nothing.
    private void addJpoIssueProperties(Map<String, Object> jpoIssueProperties, IssueIndexQueryResult result)
    {
        if (!jpoIssueProperties.isEmpty())
        {
            jpoIssueProperties.forEach( (key, value) ->
            {
                if (result.getValues().containsKey(key))
                {
                    result.getOriginalValues().put(key, value);
                }
                else
                {
                    result.getValues().put(key, value);
                }
            });
        }
    }

    // Any exception from the link service is logged and swallowed, and the empty map created
    // before the call is returned, so issues still load, just without fetched links.
    private Map<String, List<String>> fetchIssueLinksForIssues(
            LimitedIssueLuceneQueryResult<List<IssueMergeResult>> queristResult,
            LuceneIssueQueryDataConfiguration dataConfiguration)
    {
        Set<Long> issueKeys = getIssueKeysFromResult(queristResult);

        LOGGER.trace("Fetching issue links for issues: %s", issueKeys);

        Map<String, List<String>> issueLinksByIssueKey = new HashMap<>();
        try
        {
            issueLinksByIssueKey = issueLinkIssueEnrichmentService
                    .getIssueLinks(
                            issueKeys,
                            dataConfiguration.getExplicitlyIncludedFields());
        }
        catch (Exception e)
        {
            LOGGER.error("Failed loading issue links for enrichment", e);
        }

        return issueLinksByIssueKey;
    }

    // Fetches properties for all numeric item keys, trims theme lists to the query's included
    // themes, and wraps any failure in IssueLoadingRuntimeException after logging it.
    private Map<String, Map<String, Object>> fetchJpoIssuePropertiesForIssues(
            QueristContext context,
            LimitedIssueLuceneQueryResult<List<IssueMergeResult>> queristResult,
            LuceneIssueQueryDataConfiguration dataConfiguration)
    {
        Set<Long> issueKeys = getIssueKeysFromResult(queristResult);

        LOGGER.trace("Fetching JPO issue properties for issues: %s", issueKeys);

        try
        {
            Map<String, Map<String, Object>> issueProperties = issuePropertyEnrichmentService
                    .getIssueProperties(issueKeys, dataConfiguration.getExplicitlyIncludedFields());
            // Mutates the returned per-issue property maps in place rather than building copies.
            filterOutThemesFromUnrelatedPlans(context, issueProperties);
            return issueProperties;
        }
        catch (Exception e)
        {
            LOGGER.error("Failed loading issue properties for enrichment", e);
            throw new IssueLoadingRuntimeException("Failed loading issue properties for enrichment", e);
        }
    }

    /**
     * Issues loaded from all the plans with no filtering on issue level. Issue properties are also shared across all
     * the plans. Consequently, information about list of used themes is also common for all the plans.<br/>
     * But plans that ask for specific themes really want only issues that are assigned to those themes.<br/>
     * This filter ensures that if plan asks for issues assigned only to "Email" theme, then issues loaded from this
     * plan will have the themes jpo property containing only "Email"
     *
     * @param context: Query context with IssueQuery that contains information about selected themes by the user
     * @param issuesProperties: to filter
     */
    private static void filterOutThemesFromUnrelatedPlans(
            QueristContext context,
            Map<String, Map<String, Object>> issuesProperties)
    {
        // Nothing to filter, so the query's themes are not read.
        if (issuesProperties.isEmpty())
        {
            return;
        }

        // Every issue's theme list is filtered against this one set from the current query. With
        // an empty set, every theme list becomes empty, because contains never matches.
        Set<String> includedThemes = context.getQuery().getIncludedThemes();
        String themesIndexKey = CollectionIssueProperty.THEMES.getDescription().getIssuePropertyIndexKey();

        for (Map.Entry<String, Map<String, Object>> entry : issuesProperties.entrySet())
        {
            Map<String, Object> propertiesMap = entry.getValue();
            // computeIfPresent does nothing for issues without a themes entry. The lambda never
            // returns null, so an existing entry is never removed. Example: themes ["A","B","C"]
            // with included {"B"} become ["B"].
            propertiesMap.computeIfPresent(themesIndexKey, (key, rawThemesList) ->
            {
                // A themes value that is not a List is left exactly as stored.
                if (!(rawThemesList instanceof List))
                {
                    return rawThemesList;
                }

                // Elements are matched with Set.contains, so only elements equal to a member of
                // the included set survive, in their original order.
                return ((List<?>) rawThemesList).stream()
                  .filter(includedThemes::contains)
                  .collect(Collectors.toList());
            });
        }
    }

    // Scenario item keys are dropped before parsing; every other key must parse as a long, or
    // Long.parseLong throws NumberFormatException. Duplicates collapse in the set. Example: keys
    // "101", a scenario key and "101" give {101}.
    private Set<Long> getIssueKeysFromResult(LimitedIssueLuceneQueryResult<List<IssueMergeResult>> queristResult)
    {
        return queristResult.getResult().stream()
                .map(IssueMergeResult::getItemKey)
                .filter(key -> !ScenarioItemKeyHandler.isScenarioItemKey(key))
                .map(Long::parseLong)
                .collect(Collectors.toSet());
    }

    // Same loop as the enriched path without any link or property fetching; the index results go
    // to the factory as they are.
    private TranslatedLimitedIssueResult createIssueFromMergeResult(
            final QueristContext context,
            final LimitedIssueLuceneQueryResult<List<IssueMergeResult>> queristResult,
            final LuceneIssueQueryDataConfiguration dataConfiguration)
            throws DataValidationException
    {
        final Map<String, Issue> issues = new HashMap<>();
        final boolean isScopeCompletedSprintsPreserved = featureService.isScopeCompletedSprintsPreserved();

        List<IssueDescriptionAutoBuilderComponent> perRequestBuilders = new ArrayList<>();
        for (IssueDescriptionAutoBuilderComponentFactory factory : autoBuilderComponentFactories)
        {
            perRequestBuilders.add(factory.create(isScopeCompletedSprintsPreserved));
        }

        for (IssueMergeResult mergeResult : queristResult.getResult())
        {
            if (!mergeResult.getResult().isPresent())
            {
                continue;
            }

            final IssueIndexQueryResult result = mergeResult.getResult().get();
            final String itemKey = mergeResult.getItemKey();
            final List<IssueAnnotation> annotations = context.getAnnotations(itemKey);

            final Issue issue = issueFactory.createIssue(
                    perRequestBuilders,
                    context.getQuery(),
                    itemKey,
                    result,
                    annotations,
                    dataConfiguration,
                    isScopeCompletedSprintsPreserved);

            issues.put(itemKey, issue);
        }

        return new TranslatedLimitedIssueResult(issues, queristResult.hasMore());
    }
}
