/*
 * Narrows an issue's fix-version values to the versions the query includes, as a postprocessor
 * bound to the fix-version field name.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.postprocessing;

import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.FieldValuePostprocessor;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

class FixVersionPostprocessor implements FieldValuePostprocessor<List<String>>
{
    private final IssueFieldNamingDefinition issueFieldNamingDefinition;
    private final Set<String> includedVersions;

    FixVersionPostprocessor(final IssueFieldNamingDefinition issueFieldNamingDefinition, final IssueQuery query)
    {
        this.issueFieldNamingDefinition = issueFieldNamingDefinition;
        // The query's included versions are copied into a set once here, so later changes to the
        // query are not seen and each membership check is a set lookup.
        this.includedVersions = StreamSupport.stream(query.getIncludedVersions().spliterator(), false).collect(Collectors.toSet());
    }

    @Override
    public Optional<String> getFieldName()
    {
        return Optional.of(issueFieldNamingDefinition.getFixVersionFieldName());
    }

    @Override
    public List<String> process(final List<String> value)
    {
        // Keeps the order and duplicates of the input, e.g. [a, b, a] with included {a} gives [a,
        // a].
        return Lists.newArrayList(Iterables.filter(value, includedVersions::contains));
    }
}
