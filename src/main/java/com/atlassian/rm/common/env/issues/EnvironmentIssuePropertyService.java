/*
 * Stores each issue's plug-in properties as one JSON object per property key, read from and
 * written back to the host's entity property manager. Every change reads the stored object,
 * changes one path and writes the whole object back, so the other paths under the same key
 * survive. Ids are kept as JSON strings, so lookups compare against string primitives, and a
 * number 5 does not match the string "5". Runtime failures while changing are rethrown as
 * EnvironmentServiceException.
 */
package com.atlassian.rm.common.env.issues;

import com.atlassian.jira.entity.property.JsonEntityPropertyManager;
import com.atlassian.rm.common.env.EnvironmentServiceException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Reads and writes the plug-in's properties of the host's issues. A collection property is a JSON array of ids as
 * text under its path.
 */
@Component("com.atlassian.rm.common.env.issues.EnvironmentIssuePropertyService")
public class EnvironmentIssuePropertyService
{
    private static final String ENTITY_NAME = "IssueProperty";

    private final JsonEntityPropertyManager propertyManager;

    @Autowired
    public EnvironmentIssuePropertyService(final JsonEntityPropertyManager propertyManager)
    {
        this.propertyManager = propertyManager;
    }

    public void add(final long issueId, final long value, final CollectionIssueProperty property) throws EnvironmentServiceException
    {
        // Built as text to match how set and earlier adds store ids.
        final JsonPrimitive id = new JsonPrimitive(String.valueOf(value));
        update(issueId, property, values -> {
            // Skips a value that is already present, so each id appears at most once.
            if (!values.contains(id))
            {
                values.add(id);
            }
        });
    }

    public void remove(final long issueId, final long value, final CollectionIssueProperty property) throws EnvironmentServiceException
    {
        // Removes the first equal entry; since add never stores duplicates, this removes the
        // value, and a missing value leaves the array unchanged.
        update(issueId, property, values -> values.remove(new JsonPrimitive(String.valueOf(value))));
    }

    /**
     * Sets the single-value property, as text or as a number.
     */
    public void set(final long issueId, final Long value, final IssueProperty property, final boolean asText) throws EnvironmentServiceException
    {
        final IssuePropertyDescription<?> description = property.getDescription();
        final String stored = propertyManager.get(ENTITY_NAME, issueId, description.getPropertyKey());
        // The stored object's other paths are kept, and only this property's path is replaced.
        final JsonObject json = stored == null ? new JsonObject() : JsonParser.parseString(stored).getAsJsonObject();
        // For example, value 42 is written as "42" when asText is set and as 42 otherwise.
        json.add(description.getPath(), asText ? new JsonPrimitive(String.valueOf(value)) : new JsonPrimitive(value));
        try
        {
            propertyManager.put(ENTITY_NAME, issueId, description.getPropertyKey(), json.toString());
        }
        catch (final RuntimeException e)
        {
            throw new EnvironmentServiceException("Cannot set property " + property + " of issue " + issueId, e);
        }
    }

    /**
     * Replaces the values of the collection property.
     */
    public void set(final long issueId, final Set<Long> values, final CollectionIssueProperty property) throws EnvironmentServiceException
    {
        update(issueId, property, array -> {
            // Emptying the array in place keeps it inside the object that update writes back.
            while (!array.isEmpty())
            {
                array.remove(0);
            }
            // Values go in as text, the same form that add and findIssueIds use.
            values.forEach(value -> array.add(String.valueOf(value)));
        });
    }

    /**
     * The issues whose property holds the value.
     */
    public Set<Long> findIssueIds(final CollectionIssueProperty property, final long value)
    {
        final Set<Long> issueIds = new HashSet<>();
        // Reads every issue that has the key, one stored object per issue; read supplies an empty
        // array when the path is missing, so such issues simply do not match.
        for (final Long issueId : propertyManager.findEntityIds(ENTITY_NAME, property.getPropertyKey()))
        {
            if (read(issueId, property).getAsJsonArray(property.getPath()).contains(new JsonPrimitive(String.valueOf(value))))
            {
                issueIds.add(issueId);
            }
        }
        return issueIds;
    }

    private void update(final long issueId, final CollectionIssueProperty property, final Consumer<JsonArray> change)
            throws EnvironmentServiceException
    {
        try
        {
            final JsonObject json = read(issueId, property);
            // read guarantees an array under the path, so the change never receives null.
            change.accept(json.getAsJsonArray(property.getPath()));
            propertyManager.put(ENTITY_NAME, issueId, property.getPropertyKey(), json.toString());
        }
        catch (final RuntimeException e)
        {
            // Parse errors in the stored text and failures of the host both end up here.
            throw new EnvironmentServiceException("Cannot change property " + property + " of issue " + issueId, e);
        }
    }

    /**
     * The property's JSON object, with an array (maybe empty) under the path.
     */
    private JsonObject read(final long issueId, final CollectionIssueProperty property)
    {
        final String stored = propertyManager.get(ENTITY_NAME, issueId, property.getPropertyKey());
        final JsonObject json = stored == null ? new JsonObject() : JsonParser.parseString(stored).getAsJsonObject();
        final JsonElement values = json.get(property.getPath());
        // A path holding anything other than an array is replaced by an empty one, which drops
        // that value on the next write.
        if (values == null || !values.isJsonArray())
        {
            json.add(property.getPath(), new JsonArray());
        }
        return json;
    }
}
