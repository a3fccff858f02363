/*
 * Holds the values read for an issue and the query fields and issue sources matched. After merging
 * it also holds the values the scenario replaced and the schedule's assignments. Values, matched
 * fields and sources are kept by reference, so changes made through the getters change the objects
 * passed in. Original values and assignments start empty and are filled through their getters.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a document gave for an issue, or what its documents gave merged.
 */
public class IssueIndexQueryResult
{
    private final DocumentValues values;
    /**
     * Filled only by merging, for fields a scenario changed. A null value means the host had no
     * value for the field.
     */
    private final Map<String, Object> originalValues = new HashMap<>();
    private final Set<String> matchedFields;
    private final Set<Long> matchedIssueSources;
    private final List<DocumentValues> assignments = new ArrayList<>();

    public IssueIndexQueryResult(final DocumentValues values, final Set<String> matchedFields, final Set<Long> matchedIssueSources)
    {
        this.values = values;
        this.matchedFields = matchedFields;
        this.matchedIssueSources = matchedIssueSources;
    }

    public DocumentValues getValues()
    {
        return values;
    }

    public Map<String, Object> getOriginalValues()
    {
        return originalValues;
    }

    public Set<String> getMatchedFields()
    {
        return matchedFields;
    }

    public Set<Long> getMatchedIssueSources()
    {
        return matchedIssueSources;
    }

    public List<DocumentValues> getAssignments()
    {
        return assignments;
    }
}
