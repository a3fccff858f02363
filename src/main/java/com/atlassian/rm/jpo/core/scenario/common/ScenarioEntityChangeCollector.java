/*
 * The keys it returns are the ones commit passes to getScenarioEntities, so an item it leaves out
 * is neither loaded nor committed.
 */
package com.atlassian.rm.jpo.core.scenario.common;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.basics.scenario.Scenario;

import java.util.List;

/**
 * Finds the items of one entity type that a scenario changed; TMerged is the merged view of such an item.
 */
public interface ScenarioEntityChangeCollector<TEntity, TMerged>
{
    List<String> collectChangedItemKeys(ConnectionAdapter connection, Scenario scenario);
}
