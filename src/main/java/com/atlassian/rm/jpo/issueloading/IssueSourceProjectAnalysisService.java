package com.atlassian.rm.jpo.issueloading;

import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;

import java.util.Optional;
import java.util.Set;

/**
 * Service for the various incarnations of determining all used projects for a given filter
 */
public interface IssueSourceProjectAnalysisService
{

    /**
     * Project ids used by all the given issue sources; includeSelectedProject decides whether
     * projectId is added to the set.
     */
    Set<Long> getProjectIds (final Optional<Long> projectId, final Iterable<? extends IssueSourceDescription> issueSources,
            final boolean includeSelectedProject) throws Exception;

    /**
     * Single-source form of the method above, with the same handling of projectId.
     */
    Set<Long> getProjectIds (final Optional<Long> projectId, final IssueSourceDescription issueSource,
            final boolean includeSelectedProject) throws Exception;
}
