package com.atlassian.rm.jp.core.importexport.transformers;

import static com.atlassian.rm.jp.core.importexport.transformers.SavedViewExportTransformerService.ASSIGNEE_FILTER_ID;
import static com.atlassian.rm.jp.core.importexport.transformers.SavedViewExportTransformerService.COMPONENT_FILTER_ID;
import static com.atlassian.rm.jp.core.importexport.transformers.SavedViewExportTransformerService.CROSS_PROJECT_RELEASE_FILTER_ID;
import static com.atlassian.rm.jp.core.importexport.transformers.SavedViewExportTransformerService.CUSTOM_FIELD_FILTER_ID;
import static com.atlassian.rm.jp.core.importexport.transformers.SavedViewExportTransformerService.DEPENDENCIES_FILTER_ID;
import static com.atlassian.rm.jp.core.importexport.transformers.SavedViewExportTransformerService.ISSUE_SOURCE_FILTER_ID;
import static com.atlassian.rm.jp.core.importexport.transformers.SavedViewExportTransformerService.ISSUE_TYPES_FILTER_ID;
import static com.atlassian.rm.jp.core.importexport.transformers.SavedViewExportTransformerService.PROJECT_FILTER_ID;
import static com.atlassian.rm.jp.core.importexport.transformers.SavedViewExportTransformerService.RELEASE_FILTER_ID;
import static com.atlassian.rm.jp.core.importexport.transformers.SavedViewExportTransformerService.SPRINT_FILTER_ID;
import static com.atlassian.rm.jp.core.importexport.transformers.SavedViewExportTransformerService.STATUS_FILTER_ID;
import static com.atlassian.rm.jp.core.importexport.transformers.SavedViewExportTransformerService.TEAM_FILTER_ID;

import com.atlassian.rm.jp.core.importexport.util.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jp.core.importexport.transformers.SavedViewImportTransformerService")
public class SavedViewImportTransformerService {

    /**
     * Transforms saved view preferences by mapping project IDs according to the provided mapping.
     * Handles filter arrays and colour map configurations for projects.
     *
     * @param preferences the JSON preferences string to transform
     * @param projectIdMapping mapping from old project IDs to new project IDs
     * @return transformed preferences JSON string
     */
    public String transformProjectIds(final String preferences, final Map<Long, Long> projectIdMapping) {
        return transformPreferences(preferences, root -> {
            // The same project mapping is applied both to the filter array and to the colour map
            // keys, so that the two stay consistent after import.
            applyLongMapToFilterArray(root, PROJECT_FILTER_ID, projectIdMapping);
            transformProjectColourMap(root, projectIdMapping);
        });
    }

    /**
     * Transforms saved view preferences by mapping release IDs according to the provided mapping.
     * Handles release filter arrays stored as string values.
     *
     * @param preferences the JSON preferences string to transform
     * @param releaseIdMapping mapping from old release IDs to new release IDs
     * @return transformed preferences JSON string
     */
    public String transformReleaseIds(final String preferences, final Map<Long, Long> releaseIdMapping) {
        // Release IDs are stored as JSON strings, for example "123", but are looked up in the map
        // as longs.
        return transformPreferences(preferences, root ->
                applyLongMapToFilterArrayStoredAsStrings(root, RELEASE_FILTER_ID, releaseIdMapping));
    }

    /**
     * Transforms saved view preferences by mapping user IDs according to the provided mapping.
     * Handles assignee filter arrays.
     *
     * @param preferences the JSON preferences string to transform
     * @param userIdMapping mapping from old user IDs to new user IDs
     * @return transformed preferences JSON string
     */
    public String transformUserIds(final String preferences, final Map<String, String> userIdMapping) {
        // User keys are plain strings in the assignee array. Entries such as "unassigned", which
        // export leaves out, would pass through unchanged unless the mapping contains them.
        return transformPreferences(preferences, root ->
                applyStringMapToFilterArray(root, ASSIGNEE_FILTER_ID, userIdMapping));
    }

    /**
     * Transforms saved view preferences by mapping component IDs according to the provided mapping.
     * Handles component filters, colour map components, and component groups.
     *
     * @param preferences the JSON preferences string to transform
     * @param componentIdMapping mapping from old component IDs to new component IDs
     * @return transformed preferences JSON string
     */
    public String transformComponentIds(final String preferences, final Map<Long, Long> componentIdMapping) {
        return transformPreferences(preferences, root -> {
            applyLongMapToFilterArray(root, COMPONENT_FILTER_ID, componentIdMapping);
            transformComponentColourArrays(root, componentIdMapping);
            transformComponentGroups(root, componentIdMapping);
        });
    }

    /**
     * Transforms saved view preferences by mapping issue type IDs according to the provided mapping.
     * Handles issue type filters stored as numbers and colour maps.
     *
     * @param preferences the JSON preferences string to transform
     * @param issueTypeIdMapping mapping from old issue type IDs to new issue type IDs
     * @return transformed preferences JSON string
     */
    public String transformIssueTypeIds(final String preferences, final Map<String, String> issueTypeIdMapping) {
        return transformPreferences(preferences, root -> {
            // Issue type IDs are stored as JSON numbers in the filter but mapped by string key. In
            // colour maps they go through the string-array mapper instead.
            applyStringMapToFilterArrayStoredAsNumbers(root, ISSUE_TYPES_FILTER_ID, issueTypeIdMapping);
            transformIssueTypeColourArrays(root, issueTypeIdMapping);
        });
    }

    /**
     * Transforms saved view preferences by mapping custom field IDs according to the provided mapping.
     * Handles custom field filter arrays.
     *
     * @param preferences the JSON preferences string to transform
     * @param customFieldIdMapping mapping from old custom field IDs to new custom field IDs
     * @return transformed preferences JSON string
     */
    public String transformCustomFieldIds(final String preferences, final Map<Long, Long> customFieldIdMapping) {
        return transformPreferences(preferences, root ->
                applyLongMapToFilterArray(root, CUSTOM_FIELD_FILTER_ID, customFieldIdMapping));
    }

    /**
     * Transforms saved view preferences by mapping status IDs according to the provided mapping.
     * Handles status filter arrays.
     *
     * @param preferences the JSON preferences string to transform
     * @param statusIdMapping mapping from old status IDs to new status IDs
     * @return transformed preferences JSON string
     */
    public String transformStatusIds(final String preferences, final Map<String, String> statusIdMapping) {
        return transformPreferences(preferences, root ->
                applyStringMapToFilterArray(root, STATUS_FILTER_ID, statusIdMapping));
    }

    /**
     * Transforms saved view preferences by mapping sprint IDs according to the provided mapping.
     * Handles sprint filter arrays stored as string values.
     *
     * @param preferences the JSON preferences string to transform
     * @param sprintIdMapping mapping from old sprint IDs to new sprint IDs
     * @return transformed preferences JSON string
     */
    public String transformSprintIds(final String preferences, final Map<Long, Long> sprintIdMapping) {
        return transformPreferences(preferences, root ->
                applyLongMapToFilterArrayStoredAsStrings(root, SPRINT_FILTER_ID, sprintIdMapping));
    }

    /**
     * Transforms saved view preferences by mapping issue IDs according to the provided mapping.
     * Handles dependency filters for specific issues.
     *
     * @param preferences the JSON preferences string to transform
     * @param issueIdMapping mapping from original issue IDs to new issue IDs
     * @return transformed preferences JSON string
     */
    public String transformIssueIds(final String preferences, final Map<Long, Long> issueIdMapping) {
        return transformPreferences(preferences, root -> transformDependencyFilter(root, issueIdMapping));
    }

    /**
     * Transforms ARJ-specific saved view preferences by mapping various ARJ-specific IDs.
     * Handles team, cross-project release, and issue source filters.
     *
     * @param preferences the JSON preferences string to transform
     * @param teamIdMapping mapping from old team IDs to new team IDs
     * @param crossProjectReleaseIdMapping mapping from old cross-project release IDs to new IDs
     * @param issueSourceIdMapping mapping from old issue source IDs to new IDs
     * @return transformed preferences JSON string
     */
    public String transformARJPreferences(
            final String preferences,
            final Map<Long, Long> teamIdMapping,
            final Map<Long, Long> crossProjectReleaseIdMapping,
            final Map<Long, Long> issueSourceIdMapping) {

        // The three mappings run in order on the same root object. Each one touches a different
        // filter key, so their order does not matter.
        return transformPreferences(preferences, root -> {
            applyLongMapToFilterArrayStoredAsStrings(root, TEAM_FILTER_ID, teamIdMapping);
            applyLongMapToFilterArrayStoredAsStrings(root, CROSS_PROJECT_RELEASE_FILTER_ID, crossProjectReleaseIdMapping);
            applyLongMapToFilterArray(root, ISSUE_SOURCE_FILTER_ID, issueSourceIdMapping);
        });
    }

    /**
     * Central transformation method that handles common preferences processing.
     * Skips null, empty, or frontend-defined preferences that should not be processed.
     *
     * @param preferences the JSON preferences string
     * @param transformer function that transforms the JsonObject
     * @return transformed preferences JSON string
     */
    private String transformPreferences(final String preferences, final Consumer<JsonObject> transformer) {
        // Null, empty or the frontend marker value are returned exactly as given, and the
        // transformer is never run on them.
        if (preferences == null || preferences.isEmpty() || isFrontEndDefinedView(preferences)) {
            return preferences;
        }

        // Unparseable preferences come back unchanged. Parsed ones are reserialised with Gson, so
        // their whitespace and formatting can differ from the input even when no ID changed.
        return JsonUtils.parseJsonObject(preferences)
                .map(root -> {
                    transformer.accept(root);
                    return new Gson().toJson(root);
                })
                .orElse(preferences);
    }

    /**
     * Checks if the preferences represent a frontend-defined view that should not be processed.
     */
    private boolean isFrontEndDefinedView(final String preferences) {
        // The match is exact. Any other string is treated as JSON.
        return preferences.equals("PREFERENCES_DEFINED_IN_FRONTEND");
    }

    /**
     * Applies a Long ID mapping to a filter's value array.
     */
    private void applyLongMapToFilterArray(final JsonObject root, final String filterId, final Map<Long, Long> idMapping) {
        updateFilterArray(root, filterId, valueArray ->
                JsonUtils.applyLongMapToLongArray(valueArray, idMapping));
    }

    /**
     * Applies a String ID mapping to a filter's value array.
     */
    private void applyStringMapToFilterArray(final JsonObject root, final String filterId, final Map<String, String> idMapping) {
        updateFilterArray(root, filterId, valueArray ->
                JsonUtils.applyStringMapToStringArray(valueArray, idMapping));
    }

    /**
     * Applies a Long ID mapping to a filter's value array where values are stored as strings.
     */
    private void applyLongMapToFilterArrayStoredAsStrings(final JsonObject root, final String filterId, final Map<Long, Long> idMapping) {
        updateFilterArray(root, filterId, valueArray ->
                JsonUtils.applyLongMapToStringArray(valueArray, idMapping));
    }

    /**
     * Applies a String ID mapping to a filter's value array where values are stored as numbers.
     */
    private void applyStringMapToFilterArrayStoredAsNumbers(final JsonObject root, final String filterId, final Map<String, String> idMapping) {
        updateFilterArray(root, filterId, valueArray ->
                JsonUtils.applyStringMapToNumberArray(valueArray, idMapping));
    }

    /**
     * Generic method to update a filter's value array using a transformation function.
     */
    private void updateFilterArray(final JsonObject root, final String filterId, final Function<JsonArray, JsonArray> transformer) {
        JsonUtils.getJsonObject(root, "filtersV0")
                .flatMap(filtersV0 -> JsonUtils.getJsonObject(filtersV0, filterId))
                .ifPresent(filter -> {
                    final Optional<JsonArray> filterArray = JsonUtils.getJsonArray(filter, "value");
                    // A filter whose value is missing or is not an array is left untouched.
                    if (filterArray.isEmpty()) {
                        return;
                    }

                    final JsonArray newArray = transformer.apply(filterArray.get());
                    // The transformed array replaces the old value property on the same filter
                    // object.
                    filter.add("value", newArray);
                });
    }

    /**
     * Transforms the dependency filter containing specific issue references.
     * Looks for filters of type "specificIssue" and maps the issue IDs.
     */
    private void transformDependencyFilter(final JsonObject root, final Map<Long, Long> issueIdMapping) {
        JsonUtils.getJsonObject(root, "filtersV0")
                .flatMap(filtersV0 -> JsonUtils.getJsonObject(filtersV0, DEPENDENCIES_FILTER_ID))
                .flatMap(filter -> JsonUtils.getJsonObject(filter, "value"))
                .filter(value -> {
                    final Optional<JsonElement> typeElement = JsonUtils.getJsonElement(value, "type");
                    // Only "specificIssue" dependency filters carry an issueId. Other types are
                    // left unchanged.
                    return typeElement.isPresent() && typeElement.get().getAsString().equals("specificIssue");
                })
                .ifPresent(value -> {
                    final Optional<JsonElement> issueId = JsonUtils.getJsonElement(value, "issueId");
                    if (issueId.isEmpty()) {
                        return;
                    }

                    try {
                        // issueId is read as a string and parsed, so both "123" and 123 in the
                        // JSON are accepted. When an unmapped ID is found, the original value is
                        // kept.
                        final Long oldIssueId = Long.parseLong(issueId.get().getAsString());
                        final Long newIssueId = issueIdMapping.get(oldIssueId);
                        if (newIssueId != null) {
                            // The mapped issue ID is always written back as a JSON string, even
                            // when the original was a number.
                            value.addProperty("issueId", String.valueOf(newIssueId));
                        }
                    } catch (final Exception e) {
                        // Skip invalid formats - leave unchanged
                    }
                });
    }

    /**
     * Transforms the project colour map configuration.
     * Maps project IDs in the project colour map according to the mapping.
     */
    private void transformProjectColourMap(final JsonObject root, final Map<Long, Long> projectIdMapping) {
        JsonUtils.getJsonObject(root, "colourByV1")
                .flatMap(colourByV1 -> JsonUtils.getJsonObject(colourByV1, "colourMaps"))
                .ifPresent(colourMaps -> {
                    final Optional<JsonObject> projects = JsonUtils.getJsonObject(colourMaps, "project");
                    if (projects.isEmpty()) {
                        return;
                    }

                    // A new map is built rather than edited in place. Project entries with no
                    // mapping, or with non-numeric keys, are removed instead of kept. For example,
                    // keys {"1","2"} with a mapping of {1→5} give {"5"}.
                    final JsonObject newProjectMap = new JsonObject();
                    for (final Map.Entry<String, JsonElement> projectEntry : projects.get().entrySet()) {
                        try {
                            final Long oldProjectId = Long.parseLong(projectEntry.getKey());
                            final Long newProjectId = projectIdMapping.get(oldProjectId);
                            if (newProjectId != null) {
                                // If two old IDs map to the same new ID, the entry added later
                                // overwrites the earlier one.
                                newProjectMap.add(String.valueOf(newProjectId), projectEntry.getValue());
                            }
                        } catch (final Exception e) {
                            // Skip invalid formats - excluded from new map
                        }
                    }
                    // The project map is replaced even when it ends up empty.
                    colourMaps.add("project", newProjectMap);
                });
    }

    /**
     * Transforms issue type IDs in colour map configurations.
     */
    private void transformIssueTypeColourArrays(final JsonObject root, final Map<String, String> issueTypeIdMapping) {
        JsonUtils.getJsonObject(root, "colourByV1")
                .ifPresent(colourByV1 -> JsonUtils.applyTransformationToNestedArray(
                        colourByV1, "colourIssueTypes", "issueTypes",
                        issueTypes -> JsonUtils.applyStringMapToStringArray(issueTypes, issueTypeIdMapping)));
    }

    /**
     * Transforms component IDs in colour map configurations.
     */
    private void transformComponentColourArrays(final JsonObject root, final Map<Long, Long> componentIdMapping) {
        JsonUtils.getJsonObject(root, "colourByV1")
                .ifPresent(colourByV1 -> JsonUtils.applyTransformationToNestedArray(
                        colourByV1, "colourComponents", "components",
                        components -> JsonUtils.applyLongMapToLongArray(components, componentIdMapping)));
    }

    /**
     * Transforms component IDs in component group configurations.
     */
    private void transformComponentGroups(final JsonObject root, final Map<Long, Long> componentIdMapping) {
        // The component groups are under the root, matching where export reads them.
        JsonUtils.applyTransformationToNestedArray(
                root, "componentGroupsV0", "components",
                components -> JsonUtils.applyLongMapToLongArray(components, componentIdMapping));
    }
}
