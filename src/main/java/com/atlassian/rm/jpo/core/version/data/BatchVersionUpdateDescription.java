package com.atlassian.rm.jpo.core.version.data;

import com.atlassian.rm.jpo.core.scenario.version.data.ScenarioVersionDescription;

import java.util.List;

/**
 * One change to give the versions of the item keys.
 */
public record BatchVersionUpdateDescription(ScenarioVersionDescription getDescription, List<String> getItemKeys)
{
}
