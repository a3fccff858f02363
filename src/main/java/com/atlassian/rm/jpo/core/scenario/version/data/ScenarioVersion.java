/*
 * Declares a scenario version entity with a writable item key and an optional project id, and
 * reads its changed values through getValues.
 */
package com.atlassian.rm.jpo.core.scenario.version.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;

import java.util.Optional;

/**
 * A scenario's change of a version of a project; key and project are rewritten when the scenario moves to another
 * host.
 */
public interface ScenarioVersion extends ScenarioEntity
{
    void setItemKey(String itemKey);

    Optional<Long> getProjectId();

    void setProjectId(Optional<Long> projectId);

    ScenarioVersionDescription getValues();
}
