/*
 * Carries an issue search: optional plan and scenario ids, a context of version ids to exclude,
 * and the data configuration.
 */
package com.atlassian.rm.jpo.issueloading.model;

import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;

import java.util.Optional;
import java.util.Set;

public record IssueSearchRequest(Optional<Long> getPlanId, Optional<Long> getScenarioId, Context getContext,
                                 IssueQueryDataConfiguration getDataConfiguration)
{
    public record Context(Set<Long> getExcludedVersionIds)
    {
    }
}
