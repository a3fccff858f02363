/*
 * Read view of a cross-project version exposing only its name.
 */
package com.atlassian.rm.jpo.core.scenario.xprojectversion.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;

public interface ScenarioXProjectVersionDescription
{
    ScenarioField<String> getName();
}
