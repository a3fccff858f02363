/*
 * Base for the Gson scenario child objects. It stores the item key and the scenario type as its
 * enum name, and subclasses read both through the getters when rebuilding core entities.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario;

import com.atlassian.rm.common.basics.gson.entities.GsonEntity;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;
import com.google.gson.annotations.Expose;

/**
 * Declares the common Scenario entity data.
 *
 */
public abstract class GsonScenarioEntity implements GsonEntity
{
    @Expose
    protected String itemKey;
    @Expose
    protected String scenarioType;

    protected GsonScenarioEntity() {}

    protected GsonScenarioEntity(ScenarioEntity entity)
    {
        this.itemKey = entity.getItemKey();
        // A null scenario type leaves the field null rather than failing on name().
        if (entity.getScenarioType() != null)
        {
            this.scenarioType = entity.getScenarioType().name();
        }
    }

    public String getItemKey()
    {
        return itemKey;
    }

    public String getScenarioType()
    {
        return scenarioType;
    }
}
