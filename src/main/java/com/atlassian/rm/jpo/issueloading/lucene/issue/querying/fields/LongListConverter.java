/*
 * Converts an indexed list of strings into a list of long values, treating a lone empty-index
 * marker as no value.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields;

import com.atlassian.rm.common.bridges.lucene.Document;
import com.atlassian.rm.jpo.issueloading.lucene.common.LuceneIndexingConstants;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component(value = "com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.LongListConverter")
class LongListConverter implements IssueFieldConverter<List<String>, List<Long>>
{
    @Override
    public List<Long> fromString(final List<String> indexValue)
    {

        // Null, empty, or exactly one EMPTY_INDEX_VALUE entry all give a new empty list. The
        // marker check applies only to a one-element list.
        if (indexValue == null || indexValue.isEmpty() || (indexValue.size() == 1 && LuceneIndexingConstants
                .EMPTY_INDEX_VALUE.equals(indexValue.get(0))))
        {
            return new ArrayList<>();
        }

        final List<Long> longValues = new ArrayList<>();
        for (String s : indexValue)
        {
            // Each entry must be a decimal long, e.g. ["12", "7"] gives [12, 7]. Any other text
            // throws NumberFormatException.
            longValues.add(Long.parseLong(s));
        }

        return longValues;
    }

    @Override
    public List<Long> fromString(final List<String> indexValue, final String fieldName, final Document document)
    {
        return fromString(indexValue);
    }
}
