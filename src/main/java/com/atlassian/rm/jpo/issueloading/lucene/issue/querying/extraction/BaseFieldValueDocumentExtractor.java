/*
 * Turns one Lucene document into DocumentValues by walking every field named by each configured
 * analyser, in analyser order, and converting the stored strings with a converter chosen by the
 * field's configured type. Non-null results may be rewritten by a field-specific postprocessor
 * before being stored. Aliased fields compete by priority within a single extract call, so only
 * one value per alias survives. Subclasses choose which index types they handle and may narrow
 * matches().
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction;

import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.common.basics.Pair;
import com.atlassian.rm.common.bridges.lucene.Document;
import com.atlassian.rm.jpo.env.lucene.IndexConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.DocumentValues;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneQuery;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation.IssueLuceneExplainer;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.IndexConfigurationAnalyser;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.IssueFieldConverter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.LuceneFieldConverters;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseFieldValueDocumentExtractor implements IssueIndexDocumentExtractor
{
    private static final Log LOGGER = Log.with(BaseFieldValueDocumentExtractor.class);

    private final Iterable<IndexConfigurationAnalyser<?>> indexConfigurationAnalysers;
    private final FieldValuePostprocessorService postprocessorService;
    private final LuceneFieldConverters fieldConverters;

    protected BaseFieldValueDocumentExtractor(final Iterable<IndexConfigurationAnalyser<?>> indexConfigurationAnalysers,
        final FieldValuePostprocessorService postprocessorService,
        final LuceneFieldConverters fieldConverters)
    {
        this.indexConfigurationAnalysers = indexConfigurationAnalysers;
        this.postprocessorService = postprocessorService;
        this.fieldConverters = fieldConverters;
    }

    /**
     * Accepts every document, so that users of this extractor consider all documents.
     */
    @Override
    public boolean matches(final int doc, final IssueLuceneQuery luceneQuery, IssueLuceneExplainer explainer)
        throws IOException
    {
        return true;
    }

    @Override
    public DocumentValues extract(final Document document)
    {
        final DocumentValues documentValues = new DocumentValues();
        // Tracks, per alias, the priority of the value already stored during this extract call; it
        // is shared across all analysers.
        final Map<String, Long> handledPriorities = new HashMap<>();

        for (IndexConfigurationAnalyser<?> analyser : indexConfigurationAnalysers)
        {
            for (String fieldName : analyser.getFieldNames())
            {
                final IndexConfiguration configuration = analyser.getConfiguration(fieldName);

                // Id fields are never extracted as values.
                if (configuration.idField())
                {
                    continue;
                }

                Object docVal = extractValue(document, fieldName, configuration);

                // A null value records no priority, so it cannot block a lower-priority field with
                // the same alias.
                if (docVal != null)
                {
                    if (postprocessorService.hasPostprocessor(fieldName))
                    {
                        docVal = postprocessorService.process(fieldName, docVal);
                    }

                    if (analyser.hasAlias(configuration))
                    {
                        // for aliased fields, a value with a lower priority number wins
                        final String alias = configuration.alias();
                        // With alias "x", field A at priority 2 is stored first; field B at
                        // priority 1 then replaces it since 2 > 1, while a field at priority 2 or
                        // more is skipped; on equal priorities the first seen wins.
                        if (handledPriorities.containsKey(alias)
                            && handledPriorities.get(alias) <= configuration.priority())
                        {
                            continue;
                        }
                        handledPriorities.put(alias, configuration.priority());
                        // The stored key is the analyser's name for the alias, not the field's own
                        // name.
                        documentValues.put(analyser.getFieldNameForAlias(alias), docVal);
                    }
                    else
                    {
                        documentValues.put(fieldName, docVal);
                    }
                }
            }
        }
        return documentValues;
    }

    private Object extractValue(Document document, String fieldName, IndexConfiguration configuration)
    {
        // Custom configuration takes precedence over multi-value, and single-value is the
        // fallback.
        if (configuration.customValue())
        {
            return extractCustomValue(document, fieldName, configuration);
        }
        else if (configuration.multiValue())
        {
            return extractMultiValue(document, fieldName, configuration);
        }
        return extractSingleValue(document, fieldName, configuration);
    }

    @SuppressWarnings("unchecked")
    private Object extractMultiValue(final Document document, final String fieldName,
        final IndexConfiguration configuration)
    {
        final List<String> values = document.getValues(fieldName);
        final IssueFieldConverter<List<String>, ? extends List> converter = fieldConverters
            .getMulti(configuration.type());
        if (converter != null)
        {
            List value = converter.fromString(values, fieldName, document);
            // An empty converted list is treated like no value, so the field is left out of the
            // result.
            if (value != null && value.size() > 0)
            {
                return value;
            }
        }
        else
        {
            // A missing converter is not fatal: it is logged and the field yields null.
            LOGGER.warn("No list converter found for field %s", fieldName);
        }
        return null;
    }

    private Object extractCustomValue(Document document, String fieldName, IndexConfiguration configuration)
    {
        final String value = document.getValue(fieldName);
        final List<String> values = document.getValues(fieldName);
        final IssueFieldConverter<Pair<String, List<String>>, ?> converter = fieldConverters
            .getCustom(configuration.type());
        if (converter != null)
        {
            // Custom converters receive both the first stored value and the full value list for
            // the field.
            Object val = converter.fromString(new Pair<>(value, values), fieldName, document);
            if (val != null)
            {
                return val;
            }
        }
        else
        {
            LOGGER.warn("No custom converter found for field %s", fieldName);
        }
        return null;
    }

    private Object extractSingleValue(final Document document, final String fieldName,
        final IndexConfiguration configuration)
    {

        final String value = document.getValue(fieldName);

        final IssueFieldConverter<String, ?> converter = fieldConverters.getSingle(configuration.type());
        if (converter != null)
        {
            // The raw value may be null if the document lacks the field; the converter decides how
            // to handle it.
            Object val = converter.fromString(value, fieldName, document);

            if (val != null)
            {
                return val;
            }
        }
        else
        {
            LOGGER.warn("No type converter found for field %s", fieldName);
        }

        return null;
    }
}
