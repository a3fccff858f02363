/*
 * Carries a new scenario's plan and its optional title, description and colour to
 * ScenarioPersistence.insert, which stores each empty Optional as a null column.
 */
package com.atlassian.rm.jpo.core.scenario;

import java.util.Optional;

public record CreateScenarioRequest(long getPlanId, Optional<String> getTitle, Optional<String> getDescription, Optional<String> getColor)
{
    public static CreateScenarioRequest create(final long planId, final Optional<String> title, final Optional<String> description,
                                               final Optional<String> color)
    {
        return new CreateScenarioRequest(planId, title, description, color);
    }
}
