/*
 * Returns to callers of add the item key of the new cross-project version.
 */
package com.atlassian.rm.jpo.core.scenario.xprojectversion.data;

public record CombinedCrossProjectVersionAddResponse(String getCrossProjectItemKey)
{
}
