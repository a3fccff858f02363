package com.atlassian.rm.jpo.issueloading.lucene.issue.scenario;

import com.atlassian.rm.jpo.issueloading.lucene.issue.common.VersionedIssueIndex;

import java.util.Optional;

/**
 * Holds one versioned issue index per scenario id.
 */
public interface ScenarioIndexService
{
    /**
     * Returns the index for the given scenario, creating it if it does not exist yet.
     *
     * @param scenarioId the id of the scenario
     * @return the versioned index of the scenario or empty
     */
    Optional<VersionedIssueIndex> getOrCreate(long scenarioId) throws Exception;

    /**
     * Makes the given indexed version for the given scenario available such that consecutive calls to
     * {@link #getOrCreate(long)} will return the given indexed version.
     *
     * @param scenarioId   The id of the scenario.
     * @param issueIndexes The versioned index to make available
     */
    void makeAvailable(long scenarioId, VersionedIssueIndex issueIndexes);
}
