/*
 * The least every scenario change exposes: its item key and its scenario type.
 */
package com.atlassian.rm.jpo.core.scenario.data;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;

public interface ScenarioEntity
{
    String getItemKey();

    ScenarioType getScenarioType();
}
