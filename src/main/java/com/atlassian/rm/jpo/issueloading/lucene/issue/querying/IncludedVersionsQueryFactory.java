/*
 * Builds an optional Lucene query from a versionless-issue flag and a list of version ids.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.common.bridges.lucene.Query;

import java.util.Optional;

public interface IncludedVersionsQueryFactory
{
    Optional<Query> createQuery(boolean includeVersionless, Iterable<String> includedVersionIds);
}
