/*
 * Reasons a scenario removed an issue, usable wherever a ReasonProvider is expected.
 */
package com.atlassian.rm.jpo.basics.scenario;

import com.atlassian.rm.jpo.basics.issue.ReasonProvider;

public enum ScenarioRemovalReason implements ReasonProvider
{
    DELETED, EXCLUDED_RELEASE, UNKNOWN
}
