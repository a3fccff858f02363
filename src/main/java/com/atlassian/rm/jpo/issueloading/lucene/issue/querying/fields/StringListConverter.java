/*
 * Copies an indexed list of strings into a new list, treating a lone empty-index marker as no
 * value.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields;

import com.atlassian.rm.common.bridges.lucene.Document;
import com.atlassian.rm.jpo.issueloading.lucene.common.LuceneIndexingConstants;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component(value = "com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.StringListConverter")
public class StringListConverter implements IssueFieldConverter<List<String>, List<String>>
{
    @Override
    public List<String> fromString(final List<String> indexValue)
    {
        if (indexValue == null || indexValue.isEmpty() || (indexValue.size() == 1 && LuceneIndexingConstants
                .EMPTY_INDEX_VALUE.equals(indexValue.get(0))))
        {
            return new ArrayList<>();
        }

        // A new list is returned each time, so callers can change it without touching the input.
        // Entries, including a marker among other values, are kept as they are.
        return new ArrayList<>(indexValue);
    }

    @Override
    public List<String> fromString(final List<String> indexValue, final String fieldName, final Document document)
    {
        return fromString(indexValue);
    }
}
