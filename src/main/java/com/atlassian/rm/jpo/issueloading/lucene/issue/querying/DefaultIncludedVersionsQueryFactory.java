/*
 * Builds an optional fix-version query. When versions are excluded, it combines, as optional
 * sub-queries, a term query for the empty fix-version marker and one term query for each included
 * version. When nothing is excluded, it returns an empty Optional.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.lucene.common.LuceneIndexingConstants;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component ("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.DefaultIncludedVersionsQueryFactory")
class DefaultIncludedVersionsQueryFactory implements IncludedVersionsQueryFactory
{
    private final EnvironmentIndexService indexService;
    private final IssueFieldNaming fieldNaming;

    @Autowired
    DefaultIncludedVersionsQueryFactory(final EnvironmentIndexService indexService,
                                        final IssueFieldNaming fieldNaming)
    {

        this.indexService = indexService;
        this.fieldNaming = fieldNaming;
    }

    @Override
    public Optional<Query> createQuery(final boolean hasExcludedVersions, final Iterable<String> includedVersions)
    {
        // Returns empty whatever includedVersions contains.
        if (!hasExcludedVersions)
        {
            return Optional.empty();
        }
        final IssueFieldNamingDefinition fieldNamingDefinition = fieldNaming.get();
        // The empty-marker term is always added, so the built query has at least one sub-query
        // even when includedVersions is empty.
        final Query isEmpty = indexService.getQueryFactory()
            .createTermQuery(fieldNamingDefinition.getFixVersionFieldName(), LuceneIndexingConstants.EMPTY_INDEX_VALUE);

        final Query.Builder includedVersionsQuery = indexService.getQueryBuilder();
        includedVersionsQuery.addOptionalSubQuery(isEmpty);
        // For example, included versions "10" and "11" produce three optional sub-queries: the
        // empty marker, "10" and "11". A duplicated version adds a duplicate sub-query.
        for (final String version : includedVersions)
        {
            includedVersionsQuery.addOptionalSubQuery(
                indexService.getQueryFactory().createTermQuery(fieldNamingDefinition.getFixVersionFieldName(), version));
        }
        return Optional.of(includedVersionsQuery.build());
    }
}
