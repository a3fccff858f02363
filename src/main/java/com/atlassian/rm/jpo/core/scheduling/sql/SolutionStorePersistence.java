/*
 * Contract for dropping stored solutions; the caller supplies the connection the deletion runs on.
 */
package com.atlassian.rm.jpo.core.scheduling.sql;

import com.atlassian.rm.common.persistence.ConnectionAdapter;

import java.util.Optional;

public interface SolutionStorePersistence
{
    /**
     * Forgets the stored schedules of the plan's scenario, or of the whole plan when no scenario is given.
     */
    void clear(long planId, Optional<Long> scenarioId, ConnectionAdapter connection);
}
