/*
 * Carries all exported scenarios as a list of groups, each group a set of GsonDeepScenario. Export
 * maps every DeepScenario through the GsonDeepScenario constructor. Import rebuilds each group
 * with toDeepScenario, dropping scenarios that fail while keeping the position of every group.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario;

import com.atlassian.rm.common.basics.gson.entities.GsonEntity;
import com.atlassian.rm.jp.core.importexport.data.ScenarioExportData;
import com.atlassian.rm.jpo.core.customfields.CustomFieldValueTransformer;
import com.atlassian.rm.jpo.core.scenario.data.DeepScenario;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used in plan import/export. Holds data from {@link ScenarioExportData}
 *
 */
public class GsonScenarioExportData implements GsonEntity
{
    private static final Logger log = LoggerFactory.getLogger(GsonScenarioExportData.class);

    /**
     * The field is public and is also exposed through a getter; it is null after deserializing
     * JSON that lacks the key.
     */
    @Expose
    public List<Set<GsonDeepScenario>> scenarios;

    public GsonScenarioExportData(ScenarioExportData source)
    {
        // Collectors.toSet guarantees no order within a group, while the outer list keeps the
        // group order.
        scenarios = source.scenarios()
                .stream()
                .map(scenario -> scenario
                        .stream()
                        .map(GsonDeepScenario::new)
                        .collect(Collectors.toSet()))
                .toList();
    }

    public List<Set<GsonDeepScenario>> getScenarios()
    {
        return scenarios;
    }

    public ScenarioExportData toScenarioExportData(
            CustomFieldValueTransformer customFieldValueTransformer)
    {
        List<Set<DeepScenario>> scenarios = new ArrayList<>();
        // Missing data imports as no groups at all.
        if (this.scenarios == null)
        {
            return new ScenarioExportData(Collections.emptyList());
        }
        for (Set<GsonDeepScenario> scenario : this.scenarios)
        {
            Set<DeepScenario> deepScenarios = new HashSet<>();
            for (GsonDeepScenario gson : scenario)
            {
                // A failing scenario is logged without its key and left out of its group. A group
                // whose scenarios all fail still adds an empty set, so later groups keep their
                // index.
                try
                {
                    deepScenarios.add(gson.toDeepScenario(customFieldValueTransformer));
                }
                catch (Exception e)
                {
                    log.error("Error while importing DeepScenario. Skipping.", e);
                }
            }
            scenarios.add(deepScenarios);
        }

        return new ScenarioExportData(scenarios);
    }
}
