/*
 * Converts a skill's weight to and from its stored text.
 */
package com.atlassian.rm.common.env.issues;

import java.util.Map;
import java.util.function.Function;

/**
 * A skill's share of an estimate as one entry of a collection property: "skill:weight".
 */
public final class EntryIssuePropertyDescription
{
    private static final String SEPARATOR = ":";

    public static final Function<Map.Entry<String, Double>, String> TO_STRING = entry -> entry.getKey() + SEPARATOR + entry.getValue();

    /**
     * Splits at the last separator, so a skill name may itself contain ":"; for example, "a:b:0.5"
     * gives skill "a:b" and weight 0.5, and text with no ":" throws.
     */
    public static final Function<String, Map.Entry<String, Double>> FROM_STRING = text -> Map.entry(
            text.substring(0, text.lastIndexOf(SEPARATOR)), Double.valueOf(text.substring(text.lastIndexOf(SEPARATOR) + 1)));

    private EntryIssuePropertyDescription()
    {
    }
}
