package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.permission;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.core.issue.querying.QueryPermissionSettings;

import java.util.Optional;
import java.util.Set;

/**
 * This will extract all the information needed to permission the lucene queries
 */
public interface RestrictedProjectPermissionQueryParser
{
    Optional<Query> getPermissionQuery(QueryPermissionSettings permissionSettings, Set<Long> relevantProjectIds);

    /**
     * Takes the result of getPermissionQuery and returns its scenario-only counterpart, or empty.
     */
    Optional<Query> getScenarioOnlyPermissionQuery(Optional<Query> permissionQuery, Set<Long> relevantProjectIds);

}
