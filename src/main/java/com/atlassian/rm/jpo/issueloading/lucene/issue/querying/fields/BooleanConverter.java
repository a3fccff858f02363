/*
 * Boolean.valueOf gives true only for "true" in any letter case and false for any other text,
 * while null stays null.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields;

public class BooleanConverter implements IssueFieldConverter<String, Boolean>
{
    @Override
    public Boolean fromString(final String indexValue)
    {
        return indexValue == null ? null : Boolean.valueOf(indexValue);
    }
}
