/*
 * Exposes a scenario's change to a team member as an entity with its described fields plus
 * optional team and person item keys.
 */
package com.atlassian.rm.jpo.core.scenario.resource.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;

import java.util.Optional;

/**
 * A scenario's change of a team member; team and person are known for a member the scenario added.
 */
public interface ScenarioResource extends ScenarioEntity, ScenarioResourceDescription
{
    Optional<String> getTeamItemKey();

    Optional<String> getPersonItemKey();
}
