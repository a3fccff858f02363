/*
 * Narrows an issue's theme values to the themes the query includes, as a postprocessor bound to
 * the themes field name.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.postprocessing;

import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.FieldValuePostprocessor;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

class ThemePostprocessor implements FieldValuePostprocessor<List<String>>
{
    private final IssueFieldNamingDefinition issueFieldNamingDefinition;
    private final IssueQuery query;

    ThemePostprocessor(final IssueFieldNamingDefinition issueFieldNamingDefinition, final IssueQuery query)
    {
        this.issueFieldNamingDefinition = issueFieldNamingDefinition;
        this.query = query;
    }

    @Override
    public Optional<String> getFieldName()
    {
        return Optional.of(issueFieldNamingDefinition.getThemesFieldName());
    }

    @Override
    public List<String> process(final List<String> value)
    {
        // The query's included themes are read again for every element instead of being copied
        // once, so the result follows the query at processing time. Input order and duplicates are
        // kept, and an empty input gives an empty list.
        return value.stream().filter(s -> query.getIncludedThemes().contains(s)).collect(Collectors.toList());
    }
}
