/*
 * Converts an index value of type S into a field value of type T.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields;

import com.atlassian.rm.common.bridges.lucene.Document;

/**
 * Turns what an index holds for a field into the field's value; null when it holds none.
 */
public interface IssueFieldConverter<S, T>
{
    T fromString(S indexValue);

    /**
     * Ignores the field name and the document unless an implementation overrides it.
     */
    default T fromString(final S indexValue, final String fieldName, final Document document)
    {
        return fromString(indexValue);
    }
}
