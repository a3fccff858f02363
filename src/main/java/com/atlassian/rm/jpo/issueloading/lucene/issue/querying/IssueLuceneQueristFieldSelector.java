/*
 * Sorts every field name reported by the given index configuration analysers into two read lists
 * once, at construction time. One list holds only the non-id fields; the other holds those
 * followed by the id fields. Each read then picks one list, depending on whether ids are needed.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.jpo.env.lucene.IndexConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.IndexConfigurationAnalyser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This class decides which fields will be read from the index
 */
public class IssueLuceneQueristFieldSelector
{
    /**
     * Holds the non-id field names in the order the analysers report them.
     */
    private final List<String> fields = new ArrayList<>();
    private final List<String> fieldsWithId;

    public IssueLuceneQueristFieldSelector(final Set<IndexConfigurationAnalyser<?>> indexConfigurationAnalysers)
    {
        final List<String> idFields = new ArrayList<>();
        for (final IndexConfigurationAnalyser<?> analyser : indexConfigurationAnalysers)
        {
            for (final String fieldName : analyser.getFieldNames())
            {
                final IndexConfiguration indexConfiguration = analyser.getConfiguration(fieldName);
                // id fields are only appended to the list that includes ids
                if (indexConfiguration.idField())
                {
                    idFields.add(fieldName);
                }
                else
                {
                    fields.add(fieldName);
                }
            }
        }
        // Copying the non-id list first puts the id names last, so for non-id [a, b] and id [k]
        // the list with ids is [a, b, k].
        fieldsWithId = new ArrayList<>(fields);
        fieldsWithId.addAll(idFields);
    }

    public List<String> getFieldNames(boolean withID)
    {
        // Returns the internal lists themselves, not copies.
        return withID ? fieldsWithId : fields;
    }
}
