package com.atlassian.rm.jp.core.importexport.transformers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.CombinedImportExportData;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceType;
import com.atlassian.rm.jpo.core.plan.data.DeepPlan;
import com.atlassian.rm.jpo.env.filters.EnvironmentFilterService;
import com.atlassian.rm.jpo.env.filters.JiraFilter;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jp.core.importexport.transformers.JiraFilterTransformerService")
public class JiraFilterTransformerService {
    private static final String FILTER_TRANSFORM_ERROR_SUMMARY_KEY = "rm.jpo.audit.event.import.transformation.error.filter.title";
    private static final Logger log = LoggerFactory.getLogger(JiraFilterTransformerService.class);
    private final EnvironmentFilterService filterService;
    private final ImportExportAuditHelper auditHelper;

    @Autowired
    public JiraFilterTransformerService(
            final EnvironmentFilterService filterService,
            final ImportExportAuditHelper auditHelper) {
        this.filterService = filterService;
        this.auditHelper = auditHelper;
    }

    /**
     * Extracts Jira filter IDs from import/export plan data and builds a map of filter IDs to their names.
     * Filter issue sources, which reference filters by ID, are inspected to determine which filters are used.
     * For each unique filter ID found, the corresponding filter name is retrieved from the filter service.
     *
     * @param data the combined import/export data containing project plan data.
     * @return a map of Jira filter IDs to filter names. Returns an empty map if no filters are found
     *         or if no plans are present in the data.
     */
    public Map<Long, String> transformExportData(final CombinedImportExportData data) {
        Set<Long> filterIds = new HashSet<>();

        // A plans container that is null, or holds a null plan list, means no filters are exported
        // at all. Each plan's issue source list is iterated without a null check.
        if (data.plans() == null || data.plans().plans() == null) {
            return Collections.emptyMap();
        }

        for (DeepPlan plan : data.plans().plans()) {
            for (IssueSource issueSource : plan.getIssueSources()) {
                if (issueSource.getType() == IssueSourceType.Filter) {
                    // The value of a filter issue source must parse as a long, or a
                    // NumberFormatException escapes here. That happens outside the try block
                    // below, so it is neither caught nor audited. The set collapses filters shared
                    // by several plans into a single lookup.
                    filterIds.add(Long.parseLong(issueSource.getValue()));
                }
            }
        }
        Map<Long, String> filterNameMap = new HashMap<>();
        // A single failing lookup ends the loop. The names already collected are still returned,
        // so the export can be partial after the audit entry is written.
        try {
            for (Long filterId : filterIds) {
                Optional<JiraFilter> filter = filterService.getFilterWithoutPermissionCheck(filterId);
                if (filter.isEmpty()) {
                    log.error("Jira Filter with ID {} not found", filterId);
                    continue;
                }
                // The map is keyed by the id the service returns, not by the requested id.
                filterNameMap.put(filter.get().getId(), filter.get().getName());
            }
        } catch (Exception e) {
            log.error("Error while exporting Jira filter data", e);
            logFilterExportTransformationError();
        }
        return filterNameMap;
    }

    /**
     * Transforms the filter IDs in the import data to match the filter IDs in the target environment.
     * <p>
     * The method:
     * <ol>
     *   <li>Maps source filter IDs to their corresponding IDs in the target environment based on filter names</li>
     *   <li>Updates all filter issue sources in the import data to use the mapped filter IDs</li>
     *   <li>Records an audit error for filters that couldn't be matched and removes the issue sources
     *       referring to them</li>
     * </ol>
     *
     * @param combinedImportExportData the combined import/export data that contains project plan data with
     *                                 references to filters that need to be transformed for the target environment
     */
    public void transformImportData(final CombinedImportExportData combinedImportExportData) {
        if (combinedImportExportData.jira() == null || combinedImportExportData.jira().filters() == null) {
            return;
        }

        Map<Long, String> oldIdToNameMap = combinedImportExportData.jira().filters();
        // Returning here leaves every filter issue source untouched, so any stale source ids are
        // kept. Past this point, plans() and its list are dereferenced without a null check.
        if (oldIdToNameMap.isEmpty()) {
            return;
        }
        Map<Long, Long> oldIdToNewIdMap = new HashMap<>();
        for (Long filterId : oldIdToNameMap.keySet()) {
            String filterName = oldIdToNameMap.get(filterId);
            // The name is used as a search term. Only a case-sensitive, exact name match counts.
            // When several filters share the name, the first one in the service's result order
            // wins.
            List<JiraFilter> filters = filterService.findFilters(Optional.of(filterName));
            Optional<JiraFilter> exactMatch = filters.stream().filter(f -> f.getName().equals(filterName)).findFirst();
            if (exactMatch.isPresent()) {
                oldIdToNewIdMap.put(filterId, exactMatch.get().getId());
                continue;
            }
            // An unmatched filter gets no entry in the map. Every issue source pointing to it is
            // then dropped below.
            logFilterTransformationError(filterName, filterId);
            log.debug("Could not find filter with name {} on the target instance.", filterName);
        }
        for (DeepPlan plan : combinedImportExportData.plans().plans()) {
            List<IssueSource> newIssueSources = new ArrayList<>();
            for (IssueSource issueSource : plan.getIssueSources()) {
                if (issueSource.getType() != IssueSourceType.Filter) {
                    newIssueSources.add(issueSource);
                    continue;
                }
                // Parsing happens here too, so a non-numeric value throws. A filter id that is
                // absent from the exported names map is treated like an unmatched one, and its
                // source is removed.
                Long oldFilterId = Long.parseLong(issueSource.getValue());
                Long newFilterId = oldIdToNewIdMap.get(oldFilterId);

                if (newFilterId != null) {
                    // The issue source object is changed in place, then carried over into the new
                    // list.
                    issueSource.setValue(String.valueOf(newFilterId));
                    newIssueSources.add(issueSource);
                    continue;
                }
                log.debug("Could not find new filter ID for old filter ID {} in issue source {}. Removing issue source.", oldFilterId, issueSource.getId());
            }
            // The plan gets a new immutable list, which keeps the original order of the surviving
            // sources.
            plan.setIssueSources(ImmutableList.copyOf(newIssueSources));
        }
    }

    /**
     * This records one import audit entry per unmatched filter, holding its name and its source
     * id. filterId must be non-null.
     */
    public void logFilterTransformationError(final String filterName, final Long filterId) {
        AuditAttribute filterNameAttribute = AuditAttribute.fromI18nKeys("rm.jpo.audit.event.attribute.source.filter.name", filterName).build();
        AuditAttribute filterIdAttribute = AuditAttribute.fromI18nKeys("rm.jpo.audit.event.attribute.source.filter.id", filterId.toString()).build();
        auditHelper.logImportObjectError(FILTER_TRANSFORM_ERROR_SUMMARY_KEY, List.of(filterNameAttribute, filterIdAttribute));
    }

    private void logFilterExportTransformationError() {
        auditHelper.logExportObjectError(FILTER_TRANSFORM_ERROR_SUMMARY_KEY);
    }
}
