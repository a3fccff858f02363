/*
 * The kinds of change a scenario makes to an item: added, updated or deleted.
 */
package com.atlassian.rm.jpo.basics.scenario;

public enum ScenarioType
{
    ADDED, UPDATED, DELETED
}
