/*
 * Reads the plug-in's JSON issue properties straight from the entity property store and pulls
 * whole numbers out of them. find walks every issue that has the property key, parses the stored
 * JSON and passes the top-level member named by the path to a callback. The two public methods
 * supply callbacks that keep only numeric values and build a map by issue id.
 */
package com.atlassian.rm.jpo.env.issueproperties;

import com.atlassian.jira.entity.property.JsonEntityPropertyManager;
import com.atlassian.rm.common.env.issues.CollectionIssueProperty;
import com.atlassian.rm.common.env.issues.IssueProperty;
import com.google.common.primitives.Longs;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.env.issueproperties.JiraIssuePropertyQueryService")
public class JiraIssuePropertyQueryService
{
    /**
     * The entity name under which issue properties are stored and searched.
     */
    private static final String ENTITY_NAME = "IssueProperty";

    private final JsonEntityPropertyManager propertyManager;

    @Autowired
    public JiraIssuePropertyQueryService(final JsonEntityPropertyManager propertyManager)
    {
        this.propertyManager = propertyManager;
    }

    /**
     * The numeric value of the property, by issue id.
     */
    public Map<Long, Long> findIssuesWithPropertyValue(final IssueProperty property)
    {
        final Map<Long, Long> values = new HashMap<>();
        find(property.getDescription().getPropertyKey(), property.getDescription().getPath(), (issueId, value) -> {
            // Longs.tryParse returns null for anything that is not a whole number. So "42" and 42
            // both give 42, while "4.5" or true leave the issue out of the map.
            final Long number = value.isJsonPrimitive() ? Longs.tryParse(value.getAsString()) : null;
            if (number != null)
            {
                values.put(issueId, number);
            }
        });
        return values;
    }

    /**
     * The numeric values of the collection property, by issue id.
     */
    public Map<Long, Set<Long>> findIssuesWithCollectionPropertyValue(final CollectionIssueProperty property)
    {
        final Map<Long, Set<Long>> values = new HashMap<>();
        find(property.getPropertyKey(), property.getPath(), (issueId, value) -> {
            if (value.isJsonArray())
            {
                // LinkedHashSet keeps each number at its first position and drops repeats, so [3,
                // "3", "x", 7] gives {3, 7}. An array with no numbers still puts an empty set for
                // the issue, while a value that is not an array puts nothing.
                final Set<Long> numbers = new LinkedHashSet<>();
                value.getAsJsonArray().forEach(element -> {
                    final Long number = element.isJsonPrimitive() ? Longs.tryParse(element.getAsString()) : null;
                    if (number != null)
                    {
                        numbers.add(number);
                    }
                });
                values.put(issueId, numbers);
            }
        });
        return values;
    }

    private void find(final String propertyKey, final String path, final BiConsumer<Long, JsonElement> consumer)
    {
        for (final Long issueId : propertyManager.findEntityIds(ENTITY_NAME, propertyKey))
        {
            final JsonElement json = JsonParser.parseString(propertyManager.get(ENTITY_NAME, issueId, propertyKey));
            // The path is read as one top-level member name and is not split into nested parts.
            // Stored JSON that is not an object yields nothing.
            final JsonElement value = json.isJsonObject() ? ((JsonObject) json).get(path) : null;
            // Absent members and JSON null are skipped, so the callbacks never receive null.
            if (value != null && !value.isJsonNull())
            {
                consumer.accept(issueId, value);
            }
        }
    }
}
