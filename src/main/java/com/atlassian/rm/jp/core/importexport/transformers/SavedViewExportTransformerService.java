package com.atlassian.rm.jp.core.importexport.transformers;

import com.atlassian.rm.jp.core.importexport.util.JsonUtils;
import com.atlassian.rm.jpo.core.savedview.data.SavedView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jp.core.importexport.transformers.SavedViewExportTransformerService")
public class SavedViewExportTransformerService {
    // Filter IDs used as keys in saved view preferences
    public static final String PROJECT_FILTER_ID = "state.domain.view-settings.filters.PROJECT_FILTER_ID";
    public static final String RELEASE_FILTER_ID = "state.domain.view-settings.filters.RELEASE_FILTER_ID";
    public static final String ASSIGNEE_FILTER_ID = "state.domain.view-settings.filters.ASSIGNEE_FILTER_ID";
    public static final String DEPENDENCIES_FILTER_ID = "state.domain.view-settings.filters.DEPENDENCIES_FILTER_ID";
    public static final String COMPONENT_FILTER_ID = "state.domain.view-settings.filters.COMPONENT_FILTER_ID";
    public static final String STATUS_FILTER_ID = "state.domain.view-settings.filters.STATUS_FILTER_ID";
    public static final String SPRINT_FILTER_ID = "state.domain.view-settings.filters.SPRINT_FILTER_ID";
    public static final String ISSUE_TYPES_FILTER_ID = "state.domain.view-settings.filters.ISSUE_TYPES_FILTER_ID";
    public static final String CUSTOM_FIELD_FILTER_ID = "state.domain.view-settings.filters.CUSTOM_FIELD_FILTER_ID";

    public static final String TEAM_FILTER_ID = "state.domain.view-settings.filters.TEAM_FILTER_ID";
    public static final String CROSS_PROJECT_RELEASE_FILTER_ID = "state.domain.view-settings.filters.CROSS_PROJECT_RELEASE_FILTER_ID";
    public static final String ISSUE_SOURCE_FILTER_ID = "state.domain.view-settings.filters.ISSUE_SOURCE_FILTER_ID";
    public static final String LABEL_FILTER_ID = "state.domain.view-settings.filters.LABEL_FILTER_ID";
    public static final String SUMMARY_FILTER_ID = "state.domain.view-settings.filters.SUMMARY_FILTER_ID";
    public static final String HIERARCHY_FILTER_ID = "state.domain.view-settings.filters.HIERARCHY_FILTER_ID";
    public static final String WARNING_FILTER_ID = "state.domain.view-settings.filters.WARNING_FILTER_ID";
    public static final String TRACKING_FILTER_ID = "state.domain.view-settings.filters.TRACKING_FILTER_ID";


    /**
     * Returns a set of user keys from saved view assignee filters, excluding unassigned and undefined entries.
     *
     * @param savedViews the saved views map
     * @return set of user keys
     */
    public Set<String> getSavedViewUsers(final Map<Long, List<SavedView>> savedViews) {
        // Assignee values are compared with "unassigned" and "UNDEFINED" in their exact case, and
        // entries with either value are dropped so that they never reach the user set. A null
        // entry coming back from the string extractor would throw here, because equals is called
        // on the value itself.
        return extractValuesFromSavedViews(savedViews, ASSIGNEE_FILTER_ID, this::getStringValuesFromSavedViewFilters)
                .stream()
                .filter(userKey -> !userKey.equals("unassigned") && !"UNDEFINED".equals(userKey))
                .collect(Collectors.toSet());
    }

    /**
     * Returns a set of project IDs from saved view filter and colour map project IDs.
     *
     * @param savedViews the saved views map
     * @return set of project IDs
     */
    public Set<Long> getSavedViewProjects(final Map<Long, List<SavedView>> savedViews) {
        // The set comes from Collectors.toSet, which is mutable, so addAll works on it. When
        // savedViews is null or empty, though, the helper returns Collections.emptySet(), and
        // addAll on that throws UnsupportedOperationException when the second source is non-empty.
        // Both sources come from the same empty map, so the second set is also empty in that case.
        Set<Long> projectIds = extractValuesFromSavedViews(savedViews, PROJECT_FILTER_ID, this::getLongValuesFromSavedViewFilters);
        // Colour map project IDs are taken from the object keys under
        // colourByV1.colourMaps.project, not from an array. Keys that do not parse as longs are
        // skipped silently.
        projectIds.addAll(extractValuesFromSavedViews(savedViews, this::getColourMapProjectIdsFromSavedView));
        return projectIds;
    }

    /**
     * Returns a set of component IDs from saved view filters, colour maps, and component groups.
     *
     * @param savedViews the saved views map
     * @return set of component IDs
     */
    public Set<Long> getSavedViewComponents(final Map<Long, List<SavedView>> savedViews) {
        // Components come from three places: the filter array, colourByV1.colourComponents and
        // componentGroupsV0. The import side rewrites all three, so any new source added here
        // needs a matching transform there.
        Set<Long> componentIds = extractValuesFromSavedViews(savedViews, COMPONENT_FILTER_ID, this::getLongValuesFromSavedViewFilters);
        componentIds.addAll(extractValuesFromSavedViews(savedViews, this::getColourComponentIdsFromSavedView));
        componentIds.addAll(extractValuesFromSavedViews(savedViews, this::getComponentGroupComponentIdsFromSavedView));
        return componentIds;
    }

    /**
     * Returns a set of issue type IDs from saved view filters and colour maps.
     *
     * @param savedViews the saved views map
     * @return set of issue type IDs
     */
    public Set<String> getSavedViewIssueTypeIds(final Map<Long, List<SavedView>> savedViews) {
        // Filter issue type IDs are read as strings, while colour map issue type IDs are read as
        // longs and then converted with String.valueOf. For example, a colour entry of 10001
        // becomes "10001", which lets it merge with a filter value "10001" in one set.
        Set<String> issueTypeIds = extractValuesFromSavedViews(savedViews, ISSUE_TYPES_FILTER_ID, this::getStringValuesFromSavedViewFilters);
        extractValuesFromSavedViews(savedViews, this::getColourIssueTypeIdsFromSavedView)
                .stream()
                .map(String::valueOf)
                .forEach(issueTypeIds::add);
        // The returned set holds every ID in string form, whichever JSON type the value had in the
        // preferences.
        return issueTypeIds;
    }

    /**
     * Returns a set of custom field IDs from saved view filters.
     *
     * @param savedViews the saved views map
     * @return set of custom field IDs
     */
    public Set<Long> getSavedViewCustomFieldIds(final Map<Long, List<SavedView>> savedViews) {
        return extractValuesFromSavedViews(savedViews, CUSTOM_FIELD_FILTER_ID, this::getLongValuesFromSavedViewFilters);
    }

    /**
     * Returns a set of release IDs from saved view filters.
     *
     * @param savedViews the saved views map
     * @return set of release IDs
     */
    public Set<Long> getSavedViewReleases(final Map<Long, List<SavedView>> savedViews) {
        return extractValuesFromSavedViews(savedViews, RELEASE_FILTER_ID, this::getLongValuesFromSavedViewFilters);
    }

    /**
     * Returns a set of status IDs from saved view filters.
     *
     * @param savedViews the saved views map
     * @return set of status IDs
     */
    public Set<String> getSavedViewStatuses(final Map<Long, List<SavedView>> savedViews) {
        return extractValuesFromSavedViews(savedViews, STATUS_FILTER_ID, this::getStringValuesFromSavedViewFilters);
    }

    /**
     * Returns a set of sprint IDs from saved view filters.
     *
     * @param savedViews the saved views map
     * @return set of sprint IDs
     */
    public Set<Long> getSavedViewSprints(final Map<Long, List<SavedView>> savedViews) {
        return extractValuesFromSavedViews(savedViews, SPRINT_FILTER_ID, this::getLongValuesFromSavedViewFilters);
    }

    /**
     * Returns a set of issue IDs from saved view dependency filters.
     *
     * @param savedViews the saved views map
     * @return set of issue IDs
     */
    public Set<Long> getSavedViewDependencyIssueIds(final Map<Long, List<SavedView>> savedViews) {
        // The dependency filter has no value array, only a single object. That is why it uses the
        // one-argument extractor, which yields at most one issue ID per view.
        return extractValuesFromSavedViews(savedViews, this::getDependencyIssueIdsFromSavedViewFilter);
    }

    /**
     * Utility method to extract values from a specific filter across all saved views.
     *
     * @param savedViews the saved views map
     * @param valuePath the JSON path to the filter values
     * @param extractor function to extract values from preferences JSON
     * @param <T> the type of extracted values
     * @return set of extracted values
     */
    private <T> Set<T> extractValuesFromSavedViews(
            final Map<Long, List<SavedView>> savedViews,
            final String valuePath,
            final BiFunction<String, String, Set<T>> extractor) {
        
        // A null or empty map returns the immutable Collections.emptySet(). Any other input
        // returns a mutable set, and callers that add to the result depend on that.
        if (savedViews == null || savedViews.isEmpty()) {
            return Collections.emptySet();
        }

        // Views with null or empty preferences are skipped before any parsing. A null set from the
        // extractor is dropped, and values from all views are merged into one set, so duplicates
        // collapse.
        return savedViews.values().stream()
                .flatMap(List::stream)
                .map(SavedView::getPreferences)
                .filter(preferences -> preferences != null && !preferences.isEmpty())
                .map(preferences -> extractor.apply(preferences, valuePath))
                .filter(Objects::nonNull)
                .flatMap(Set::stream)
                .collect(Collectors.toSet());
    }

    /**
     * Utility method to extract values using a complex extractor function.
     *
     * @param savedViews the saved views map
     * @param extractor function to extract values from preferences JSON
     * @param <T> the type of extracted values
     * @return set of extracted values
     */
    private <T> Set<T> extractValuesFromSavedViews(
            final Map<Long, List<SavedView>> savedViews,
            final Function<String, Set<T>> extractor) {
        
        // The same rules apply as in the filter-path overload: an empty or null map returns an
        // immutable set, and otherwise the result is a mutable merged set.
        if (savedViews == null || savedViews.isEmpty()) {
            return Collections.emptySet();
        }

        // The extractor receives the whole preferences string and owns its own JSON navigation.
        return savedViews.values().stream()
                .flatMap(List::stream)
                .map(SavedView::getPreferences)
                .filter(preferences -> preferences != null && !preferences.isEmpty())
                .map(extractor)
                .filter(Objects::nonNull)
                .flatMap(Set::stream)
                .collect(Collectors.toSet());
    }

    /**
     * Extracts dependency issue IDs from the dependency filter.
     *
     * @param savedViewPreferences the preferences JSON string
     * @return set containing the single dependency issue ID, or empty set
     */
    private Set<Long> getDependencyIssueIdsFromSavedViewFilter(final String savedViewPreferences) {
        // An ID is taken only when filtersV0.<dependency filter>.value is an object whose type is
        // "specificIssue". Any other type yields an empty set.
        return JsonUtils.parseJsonObject(savedViewPreferences)
                .flatMap(root -> JsonUtils.getJsonObject(root, "filtersV0"))
                .flatMap(filters -> JsonUtils.getJsonObject(filters, DEPENDENCIES_FILTER_ID))
                .flatMap(filter -> JsonUtils.getJsonObject(filter, "value"))
                .filter(value -> {
                    // getAsString is called on the type element, so a non-primitive type value
                    // such as an object or array would throw rather than be filtered out.
                    Optional<JsonElement> typeElement = JsonUtils.getJsonElement(value, "type");
                    // The comparison with "specificIssue" is exact and case-sensitive.
                    return typeElement.isPresent() && typeElement.get().getAsString().equals("specificIssue");
                })
                .flatMap(value -> JsonUtils.getJsonElement(value, "issueId"))
                .map(JsonUtils::extractLongFromJsonElement)
                .filter(Objects::nonNull)
                .map(Collections::singleton)
                .orElse(Collections.emptySet());
    }

    /**
     * Extracts project IDs from colour map project configurations.
     *
     * @param savedViewPreferences the preferences JSON string
     * @return set of project IDs from colour maps
     */
    private Set<Long> getColourMapProjectIdsFromSavedView(final String savedViewPreferences) {
        // Preferences that are missing the colourByV1, colourMaps or project levels, or that are
        // not parseable, produce an empty set.
        return JsonUtils.parseJsonObject(savedViewPreferences)
                .flatMap(root -> JsonUtils.getJsonObject(root, "colourByV1"))
                .flatMap(colourByV1 -> JsonUtils.getJsonObject(colourByV1, "colourMaps"))
                .flatMap(colourMaps -> JsonUtils.getJsonObject(colourMaps, "project"))
                .map(projectMap -> {
                    Set<Long> projectIds = new HashSet<>();
                    for (String project : projectMap.keySet()) {
                        // Each key is parsed on its own, so one bad key such as "abc" drops only
                        // that entry and the rest of the map is kept.
                        try {
                            Long projectId = Long.parseLong(project);
                            projectIds.add(projectId);
                        } catch (Exception e) {
                            // Skip invalid formats
                        }
                    }
                    return projectIds;
                })
                .orElse(Collections.emptySet());
    }

    /**
     * Extracts component IDs from colour map component configurations.
     *
     * @param savedViewPreferences the preferences JSON string
     * @return set of component IDs from colour components
     */
    private Set<Long> getColourComponentIdsFromSavedView(final String savedViewPreferences) {
        // IDs are pulled from the components arrays nested inside colourByV1.colourComponents.
        return JsonUtils.parseJsonObject(savedViewPreferences)
                .flatMap(root -> JsonUtils.getJsonObject(root, "colourByV1"))
                .map(colourByV1 -> JsonUtils.extractLongValuesFromNestedArray(colourByV1, "colourComponents", "components"))
                .orElse(Collections.emptySet());
    }

    /**
     * Extracts issue type IDs from colour map issue type configurations.
     *
     * @param savedViewPreferences the preferences JSON string
     * @return set of issue type IDs from colour maps
     */
    private Set<Long> getColourIssueTypeIdsFromSavedView(final String savedViewPreferences) {
        // Issue type IDs here are numeric longs. The public caller converts them to strings.
        return JsonUtils.parseJsonObject(savedViewPreferences)
                .flatMap(root -> JsonUtils.getJsonObject(root, "colourByV1"))
                .map(colourByV1 -> JsonUtils.extractLongValuesFromNestedArray(colourByV1, "colourIssueTypes", "issueTypes"))
                .orElse(Collections.emptySet());
    }

    /**
     * Extracts component IDs from component group configurations.
     */
    private Set<Long> getComponentGroupComponentIdsFromSavedView(final String savedViewPreferences) {
        // componentGroupsV0 sits at the root, not under colourByV1.
        return JsonUtils.parseJsonObject(savedViewPreferences)
                .map(root -> JsonUtils.extractLongValuesFromNestedArray(root, "componentGroupsV0", "components"))
                .orElse(Collections.emptySet());
    }

    /**
     * Generic utility method for extracting values from filter arrays.
     *
     * @param savedViewPreferences the preferences JSON string
     * @param valuePath the JSON path to the filter
     * @param valueExtractor function to extract values from the filter array
     * @param <T> the type of values to extract
     * @return set of extracted values, or empty set if not found
     */
    private <T> Set<T> getValuesFromSavedViewFilters(
            final String savedViewPreferences,
            final String valuePath,
            final Function<JsonArray, Set<T>> valueExtractor) {
        
        // A missing path, a non-array value or unparseable JSON gives a new mutable HashSet
        // instead of an immutable empty set.
        return JsonUtils.parseJsonObject(savedViewPreferences)
                .flatMap(root -> JsonUtils.getJsonObject(root, "filtersV0"))
                .flatMap(filters -> JsonUtils.getJsonObject(filters, valuePath))
                .flatMap(filter -> JsonUtils.getJsonArray(filter, "value"))
                .map(valueExtractor)
                .orElseGet(HashSet::new);
    }

    /**
     * Convenience method for extracting string values from filter arrays.
     *
     * @param savedViewPreferences the preferences JSON string
     * @param valuePath the JSON path to the filter
     * @return set of string values
     */
    private Set<String> getStringValuesFromSavedViewFilters(final String savedViewPreferences, final String valuePath) {
        return getValuesFromSavedViewFilters(savedViewPreferences, valuePath, JsonUtils::getStringValuesFromJsonArray);
    }

    /**
     * Convenience method for extracting long values from filter arrays.
     *
     * @param savedViewPreferences the preferences JSON string
     * @param valuePath the JSON path to the filter
     * @return set of long values
     */
    private Set<Long> getLongValuesFromSavedViewFilters(final String savedViewPreferences, final String valuePath) {
        return getValuesFromSavedViewFilters(savedViewPreferences, valuePath, JsonUtils::getLongValuesFromJsonArray);
    }
}
