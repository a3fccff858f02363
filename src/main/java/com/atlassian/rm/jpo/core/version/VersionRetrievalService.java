/*
 * Fetches host versions by id from Jira's VersionManager and turns each into an
 * OrderKeyAwareVersion that carries the version's sequence.
 */
package com.atlassian.rm.jpo.core.version;

import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.rm.jpo.core.version.data.OrderKeyAwareVersion;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.version.VersionRetrievalService")
public class VersionRetrievalService
{
    private final VersionManager versionManager;

    @Autowired
    public VersionRetrievalService(final VersionManager versionManager)
    {
        this.versionManager = versionManager;
    }

    /**
     * The host's versions of these ids, each ordered by its place in its project. Ids that are not numbers name
     * versions made in a scenario of the plan, which the host does not have.
     */
    public Set<OrderKeyAwareVersion> getVersions(final Set<String> versionIds, final Optional<Long> planId, final Optional<Long> scenarioId)
    {
        // Non-digit ids are dropped before parsing and ids VersionManager returns null for are
        // dropped after, so {"10", "abc", "99"} with only version 10 existing yields one version;
        // as a Set, the result has no order of its own.
        return versionIds.stream()
                .filter(NumberUtils::isDigits)
                .map(id -> versionManager.getVersion(Long.parseLong(id)))
                .filter(Objects::nonNull)
                .map(version -> new OrderKeyAwareVersion(version.getId(), version.getName(), version.getProjectId(), version.isReleased(),
                        version.getSequence()))
                .collect(Collectors.toSet());
    }
}
