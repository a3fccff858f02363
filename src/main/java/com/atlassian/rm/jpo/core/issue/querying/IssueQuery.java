/*
 * Describes which issues to load and under whose permissions; IssueQueryBuilder makes the only
 * implementation shown.
 */
package com.atlassian.rm.jpo.core.issue.querying;

import com.atlassian.rm.jpo.basics.issuesource.IssueSource;

import java.util.Optional;
import java.util.Set;

/**
 * The part of a load of issues that the plan fixes: its issue sources, versions and themes, and whose view it takes.
 */
public interface IssueQuery
{
    Optional<Long> getPlanId();

    Optional<Long> getScenarioId();

    /**
     * Returned as an Iterable; the builder backs it with an unmodifiable list.
     */
    Iterable<IssueSource> getIssueSources();

    boolean hasExcludedVersions();

    /**
     * Ids of the versions left in the plan and keys of the versions the scenario added.
     */
    Iterable<String> getIncludedVersions();

    Set<String> getIncludedThemes();

    /**
     * Queries built by IssueQueryBuilder default to CurrentUser.
     */
    QueryPermissionSettings getPermissionSettings();
}
