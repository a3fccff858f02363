/*
 * ScenarioEntityService passes these requests on to persistence, using its D as T.
 */
package com.atlassian.rm.jpo.core.scenario.common.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;

import java.util.List;

/**
 * One description applied to every item of the batch.
 */
public interface BatchScenarioUpdateRequest<T>
{
    Scenario getScenario();

    T getDescription();

    List<String> getItemKeys();
}
