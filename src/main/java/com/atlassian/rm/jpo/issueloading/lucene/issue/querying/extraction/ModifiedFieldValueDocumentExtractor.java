/*
 * Reads an issue document through the base extractor and then adds, for each indexed field, a
 * boolean saying whether that field was modified. The constructor pairs every field name of its
 * single analyser with that field's modified-flag name from the modified naming definition. The
 * extract method first collects the base values, then looks up each flag field in the same
 * document and records the flag against the plain field name. Only scenario indexes are handled.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction;

import com.atlassian.rm.common.bridges.lucene.Document;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.env.lucene.ModifiedIssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.DocumentValues;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.BooleanConverter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.IndexConfigurationAnalyser;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.LuceneFieldConverters;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Extractor of field values from an issue document. Same as the standard field document extractor but also reads the
 * modified information of the indexed fields.
 */
public class ModifiedFieldValueDocumentExtractor extends BaseFieldValueDocumentExtractor
{
    /**
     * Keyed by plain field name, valued by the document field that holds its modified flag. It is
     * filled only in the constructor, and a repeated field name keeps the last mapping.
     */
    private final Map<String, String> modifiedFields = new HashMap<>();

    ModifiedFieldValueDocumentExtractor(final IndexConfigurationAnalyser<IssueFieldNamingDefinition> indexConfigurationAnalyser,
            final ModifiedIssueFieldNamingDefinition modifiedFieldNamingDefinition,
            final FieldValuePostprocessorService postprocessorService,
            final LuceneFieldConverters luceneFieldConverters)
    {
        super(Lists.newArrayList(indexConfigurationAnalyser), postprocessorService, luceneFieldConverters);
        for (String fieldName : indexConfigurationAnalyser.getFieldNames())
        {
            final String modifiedFieldName = modifiedFieldNamingDefinition.getModifiedFieldNameFor(fieldName);
            modifiedFields.put(fieldName, modifiedFieldName);
        }
    }

    @Override
    public Set<IssueIndexType> getHandledIndexTypes()
    {
        return new HashSet<>(Arrays.asList(IssueIndexType.SCENARIO));
    }

    @Override
    public DocumentValues extract(final Document document)
    {
        final DocumentValues documentValues = super.extract(document);

        final BooleanConverter booleanConverter = new BooleanConverter();
        for (Map.Entry<String, String> entry : modifiedFields.entrySet())
        {
            final String modified = entry.getValue();
            // The flag is parsed from the document's stored string. A null result is skipped, so
            // that field gets no modified entry rather than a false one.
            final Boolean isModified = booleanConverter.fromString(document.getValue(modified));
            if (isModified != null)
            {
                documentValues.putModified(entry.getKey(), isModified);
            }
        }
        return documentValues;
    }
}
