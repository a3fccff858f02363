package com.atlassian.rm.jpo.env.lucene;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.bridges.lucene.QueryParser;

import java.util.Optional;
import java.util.Set;

/**
 * Service in front of the lucene engine.  JPO does not depend on the REAL lucene
 * api, instead will rely on our abstractions below.
 */
public interface EnvironmentLuceneQueryService
{
    /**
     * @return if the project permission query is parsable with {@link QueryParser}
     */
    boolean isProjectPermissionQueryParsable();


    /**
     * @return whether restricted permission queries are supported natively by the product
     */
    boolean isRestrictedPermissionQueryNativelySupported();

    /**
     * Provides the query for the issue permission query for the current user
     * who is looking at the page.
     *
     * @return the permission query for the current logged in user
     */
    Optional<Query> getProjectPermissionQuery();

    /**
     * @return permission query for the set of projects passed in.
     */
    Optional<Query> getProjectPermissionQuery(Set<Long> projectIds);

    /**
     * @return a query parser ready for construction of {@link Query} objects
     */
    QueryParser createParserFor(String originalQuery);
}
