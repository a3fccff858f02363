/*
 * Turns the text of a JSON array into an insertion-ordered set of its elements' string forms.
 */
package com.atlassian.rm.common.env.issues;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * Reads a collection property's value, a JSON array of values as text.
 */
@Component("com.atlassian.rm.common.env.issues.JiraIssuePropertyCollectionHandler")
public class JiraIssuePropertyCollectionHandler
{
    /**
     * The array's values in their order, each once.
     */
    public Set<String> getRawCollection(final String json)
    {
        // LinkedHashSet keeps the first-seen order and drops repeats, so ["a","b","a"] gives {a,
        // b}.
        final Set<String> values = new LinkedHashSet<>();
        // Text that is not a JSON array makes getAsJsonArray throw. Number and boolean elements
        // come back as their text, so 3 becomes "3".
        for (final JsonElement value : JsonParser.parseString(json).getAsJsonArray())
        {
            values.add(value.getAsString());
        }
        return values;
    }
}
