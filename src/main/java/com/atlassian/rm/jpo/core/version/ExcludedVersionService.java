/*
 * Derives the versions a scenario leaves out from the scenario's version changes kept by
 * VersionService.
 */
package com.atlassian.rm.jpo.core.version;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;

import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.version.ExcludedVersionService")
public class ExcludedVersionService
{
    private final VersionService versionService;

    @Autowired
    public ExcludedVersionService(final VersionService versionService)
    {
        this.versionService = versionService;
    }

    /**
     * The host's versions the scenario deleted, which its plan leaves out.
     */
    public Set<Long> getScenarioExcludedVersions(final long scenarioId) throws Exception
    {
        // Keys of DELETED scenario version rows become numbers, so keys "7" and "12" give {7, 12};
        // every key must be numeric, or Long.valueOf throws NumberFormatException.
        return versionService.getScenarioVersionItemKeys(scenarioId, ScenarioType.DELETED).stream().map(Long::valueOf)
                .collect(Collectors.toSet());
    }
}
