package com.atlassian.rm.jpo.core.scenario.xprojectversion.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;

/**
 * A cross-project version's name with its dates, as the scenario changes them.
 */
public record CombinedScenarioXProjectVersionDescription(ScenarioField<String> getName, ScenarioField<Long> getStartDate,
                                                         ScenarioField<Long> getEndDate, ScenarioField<Long> getDelta)
        implements ScenarioXProjectVersionDescription
{
}
