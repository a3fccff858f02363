/*
 * Holds at most one postprocessor per field name for one issue query and applies it to extracted
 * values. Factories that create a postprocessor without a field name contribute nothing; with
 * duplicate field names the later factory in the list wins.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction;

import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FieldValuePostprocessorService
{

    private final Map<String, FieldValuePostprocessor<?>> processorMap;

    private FieldValuePostprocessorService(final Map<String, FieldValuePostprocessor<?>> processorMap)
    {
        this.processorMap = processorMap;
    }

    static FieldValuePostprocessorService create(final List<FieldValuePostprocessorFactory> factories,
        final IssueQuery issueQuery)
    {
        final Map<String, FieldValuePostprocessor<?>> processorMap = new HashMap<>();
        for (FieldValuePostprocessorFactory factory : factories)
        {
            final FieldValuePostprocessor<?> postprocessor = factory.create(issueQuery);
            if (postprocessor.getFieldName().isPresent())
            {
                String fieldName = postprocessor.getFieldName().get();
                processorMap.put(fieldName, postprocessor);
            }
        }

        return new FieldValuePostprocessorService(processorMap);
    }

    public boolean hasPostprocessor(String fieldName)
    {
        return processorMap.containsKey(fieldName);
    }

    public <T> T process(String fieldName, T value)
    {
        // Unchecked cast; call only after hasPostprocessor returned true for the name, as
        // BaseFieldValueDocumentExtractor does, otherwise the map lookup yields null.
        FieldValuePostprocessor<T> postprocessor = (FieldValuePostprocessor<T>) processorMap.get(fieldName);
        return postprocessor.process(value);
    }
}
