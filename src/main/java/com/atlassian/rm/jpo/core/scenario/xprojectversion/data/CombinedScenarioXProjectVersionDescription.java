/*
 * Carries a cross-project version's four ScenarioFields; the generated getName accessor fulfils
 * ScenarioXProjectVersionDescription, whose only method it is.
 */
package com.atlassian.rm.jpo.core.scenario.xprojectversion.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;

public record CombinedScenarioXProjectVersionDescription(ScenarioField<String> getName, ScenarioField<Long> getStartDate,
                                                         ScenarioField<Long> getEndDate, ScenarioField<Long> getDelta)
        implements ScenarioXProjectVersionDescription
{
}
