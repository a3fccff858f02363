/*
 * A field-to-value map that also carries a changed flag per field. The flags live apart from the
 * map entries, so putAll of these values into another map copies the entries but never the flags.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import java.util.HashMap;
import java.util.Map;

/**
 * The values read from one document by field name, and for a scenario's document whether the scenario changed each.
 */
public class DocumentValues extends HashMap<String, Object>
{
    private final Map<String, Boolean> modified = new HashMap<>();

    public void putModified(final String fieldName, final boolean isModified)
    {
        modified.put(fieldName, isModified);
    }

    public Map<String, Boolean> getModified()
    {
        return modified;
    }
}
