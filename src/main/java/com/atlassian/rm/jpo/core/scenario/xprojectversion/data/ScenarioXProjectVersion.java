/*
 * Scenario entity whose cross-project version values are read through getValues.
 */
package com.atlassian.rm.jpo.core.scenario.xprojectversion.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;

public interface ScenarioXProjectVersion extends ScenarioEntity
{
    ScenarioXProjectVersionDescription getValues();
}
