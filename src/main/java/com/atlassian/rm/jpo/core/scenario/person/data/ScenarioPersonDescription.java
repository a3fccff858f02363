/*
 * Exposes a scenario person's title as a ScenarioField, so it carries a changed or unchanged
 * state.
 */
package com.atlassian.rm.jpo.core.scenario.person.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;

public interface ScenarioPersonDescription
{
    ScenarioField<String> getTitle();
}
