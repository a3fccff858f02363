/*
 * Declares one update over affected entities that takes a connection and two user keys and returns
 * nothing.
 */
package com.atlassian.rm.jpo.core.scenario.common;

import com.atlassian.rm.common.persistence.ConnectionAdapter;

public interface ScenarioItemModifyPersistence
{
    void updateEntitiesAffectedBy(ConnectionAdapter connectionAdapter, String currentUserKey, String targetUserKey);
}
