/*
 * Lists a scenario version's fields as ScenarioFields; getXProjectVersion carries what
 * ScenarioXProjectVersionService's assign sets to a cross-project key or null.
 */
package com.atlassian.rm.jpo.core.scenario.version.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;

/**
 * What a scenario changes of a version; the cross-project version by item key.
 */
public interface ScenarioVersionDescription
{
    ScenarioField<String> getTitle();

    ScenarioField<String> getDescription();

    ScenarioField<Long> getStartDate();

    ScenarioField<Long> getDelta();

    ScenarioField<Long> getEndDate();

    ScenarioField<String> getXProjectVersion();
}
