/*
 * Static helpers that parse text into a Gson JsonObject, fetch typed children of an object,
 * collect string or long values from arrays, and rebuild arrays through an id mapping. The getters
 * return Optional and treat a missing key, an explicit JSON null and a value of the wrong kind
 * alike, as empty. The nested-array helpers walk an array of objects under one key and read or
 * replace an array under a second key in each object, changing the passed object in place.
 */
package com.atlassian.rm.jp.core.importexport.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nullable;

/**
 * Reads and rewrites parts of JSON documents (saved view preferences). A value a map leaves out stays as it is; one
 * it maps to null is dropped.
 */
public final class JsonUtils
{
    private JsonUtils()
    {
    }

    public static Optional<JsonObject> parseJsonObject(final String json)
    {
        try
        {
            final JsonElement element = JsonParser.parseString(json);
            // Malformed text and valid JSON that is not an object, such as an array or a bare
            // number, both give an empty Optional.
            return element.isJsonObject() ? Optional.of(element.getAsJsonObject()) : Optional.empty();
        }
        catch (final RuntimeException e)
        {
            return Optional.empty();
        }
    }

    public static Optional<JsonElement> getJsonElement(final JsonObject object, final String key)
    {
        return Optional.ofNullable(object.get(key)).filter(element -> !element.isJsonNull());
    }

    public static Optional<JsonObject> getJsonObject(final JsonObject object, final String key)
    {
        return getJsonElement(object, key).filter(JsonElement::isJsonObject).map(JsonElement::getAsJsonObject);
    }

    public static Optional<JsonArray> getJsonArray(final JsonObject object, final String key)
    {
        return getJsonElement(object, key).filter(JsonElement::isJsonArray).map(JsonElement::getAsJsonArray);
    }

    @Nullable
    public static Long extractLongFromJsonElement(final JsonElement element)
    {
        try
        {
            // getAsString covers number and string primitives alike, so 42 and "42" both give 42,
            // while "4.2", "abc" or a JSON null give null.
            return Long.parseLong(element.getAsString());
        }
        catch (final RuntimeException e)
        {
            return null;
        }
    }

    public static Set<String> getStringValuesFromJsonArray(final JsonArray array)
    {
        final Set<String> values = new HashSet<>();
        array.forEach(element -> {
            // Objects, arrays and JSON nulls are skipped; numbers come back as their text, and
            // duplicates collapse in the set.
            if (element.isJsonPrimitive())
            {
                values.add(element.getAsString());
            }
        });
        return values;
    }

    public static Set<Long> getLongValuesFromJsonArray(final JsonArray array)
    {
        final Set<Long> values = new HashSet<>();
        array.forEach(element -> {
            // For example, [1, "2", "x", 2] gives {1, 2}.
            final Long value = element.isJsonPrimitive() ? extractLongFromJsonElement(element) : null;
            if (value != null)
            {
                values.add(value);
            }
        });
        return values;
    }

    public static Set<Long> extractLongValuesFromNestedArray(final JsonObject object, final String arrayKey, final String nestedKey)
    {
        final Set<Long> values = new HashSet<>();
        // A missing outer array, non-object entries and objects without the nested array add
        // nothing.
        getJsonArray(object, arrayKey).ifPresent(array -> array.forEach(element -> {
            if (element.isJsonObject())
            {
                getJsonArray(element.getAsJsonObject(), nestedKey).ifPresent(nested -> values.addAll(getLongValuesFromJsonArray(nested)));
            }
        }));
        return values;
    }

    public static void applyTransformationToNestedArray(final JsonObject object, final String arrayKey, final String nestedKey,
                                                        final Function<JsonArray, JsonArray> transformation)
    {
        getJsonArray(object, arrayKey).ifPresent(array -> array.forEach(element -> {
            if (element.isJsonObject())
            {
                getJsonArray(element.getAsJsonObject(), nestedKey).ifPresent(
                        nested -> element.getAsJsonObject().add(nestedKey, transformation.apply(nested)));
            }
        }));
    }

    public static JsonArray applyLongMapToLongArray(final JsonArray array, final Map<Long, Long> mapping)
    {
        // Mapped ids are written back as numbers: with {5=9}, the array [5, "7"] becomes [9, "7"],
        // since 7 is not a key and stays as it was.
        return map(array, element -> mappedLong(mapping, element, JsonPrimitive::new));
    }

    public static JsonArray applyLongMapToStringArray(final JsonArray array, final Map<Long, Long> mapping)
    {
        // Mapped ids are written as strings: with {5=9}, [5] becomes ["9"].
        return map(array, element -> mappedLong(mapping, element, newId -> new JsonPrimitive(String.valueOf(newId))));
    }

    public static JsonArray applyStringMapToStringArray(final JsonArray array, final Map<String, String> mapping)
    {
        return map(array, element -> mapped(mapping, element.getAsString(), element, JsonPrimitive::new));
    }

    public static JsonArray applyStringMapToNumberArray(final JsonArray array, final Map<String, String> mapping)
    {
        // Every mapped value must parse as a long; otherwise Long.parseLong throws
        // NumberFormatException out of the whole call.
        return map(array, element -> mapped(mapping, element.getAsString(), element, newId -> new JsonPrimitive(Long.parseLong(newId))));
    }

    @Nullable
    private static JsonElement mappedLong(final Map<Long, Long> mapping, final JsonElement element, final Function<Long, JsonElement> write)
    {
        final Long id = extractLongFromJsonElement(element);
        // Entries that are not longs are copied through unchanged and never looked up.
        return id == null ? element : mapped(mapping, id, element, write);
    }

    @Nullable
    private static <K> JsonElement mapped(final Map<K, K> mapping, final K key, final JsonElement element, final Function<K, JsonElement> write)
    {
        // containsKey separates a key absent from the map (keep the element) from a key mapped to
        // null (drop it); get alone cannot tell these apart.
        if (!mapping.containsKey(key))
        {
            return element;
        }
        final K value = mapping.get(key);
        return value == null ? null : write.apply(value);
    }

    private static JsonArray map(final JsonArray array, final Function<JsonElement, JsonElement> mapping)
    {
        final JsonArray mapped = new JsonArray();
        for (final JsonElement element : array)
        {
            // Only primitives go through the mapping, and objects, arrays and JSON nulls are
            // copied as they are. A null result removes the entry, so the output can be shorter
            // than the input.
            final JsonElement value = element.isJsonPrimitive() ? mapping.apply(element) : element;
            if (value != null)
            {
                mapped.add(value);
            }
        }
        return mapped;
    }
}
