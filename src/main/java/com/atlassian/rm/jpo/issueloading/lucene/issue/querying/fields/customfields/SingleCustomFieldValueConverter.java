/*
 * Converters that recognise custom field types by key and build an IssueCustomField from the index
 * terms and the document.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.customfields;

import com.atlassian.rm.common.basics.Pair;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.bridges.lucene.Document;
import com.atlassian.rm.jpo.basics.issue.IssueCustomField;

import java.util.List;

/**
 * Reads the values of custom fields of the types it applies to from the index.
 */
public interface SingleCustomFieldValueConverter
{
    /**
     * True when this converter handles custom fields of the given type key.
     */
    boolean apply(String typeKey);

    /**
     * @param value the field's first term and all its terms
     */
    IssueCustomField transform(long customFieldId, Pair<String, List<String>> value, Document document) throws DataValidationException;
}
