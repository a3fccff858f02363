/*
 * Answers whether a sprint is still open or upcoming, asking the sprint service about each id at
 * most once per instance; answers stay in a map and are never refreshed while the instance lives.
 */
package com.atlassian.rm.jpo.core.sprint;

import com.atlassian.rm.jpo.env.sprints.EnvironmentAgileSprint;
import com.atlassian.rm.jpo.env.sprints.EnvironmentAgileSprintService;

import java.util.HashMap;
import java.util.Map;

/**
 * Sprint states, each sprint looked up once.
 */
public class SprintLoadingService
{
    private final EnvironmentAgileSprintService sprintService;
    /**
     * Holds one answer per id string, including false answers.
     */
    private final Map<String, Boolean> activeOrFuture = new HashMap<>();

    SprintLoadingService(final EnvironmentAgileSprintService sprintService)
    {
        this.sprintService = sprintService;
    }

    /**
     * Whether the sprint of this id is active or yet to come; false for a value that is no sprint id.
     */
    public boolean tryIsActiveOrFuture(final String sprintId)
    {
        // Only all-digit ids reach the service, so "abc" is stored as false without a lookup; a
        // sprint the service does not return, or one in state CLOSED, also gives false.
        return activeOrFuture.computeIfAbsent(sprintId, id -> id.matches("\\d+") && sprintService.getSprintWithoutPermissionCheck(Long.parseLong(id))
                .map(sprint -> sprint.getState() != EnvironmentAgileSprint.State.CLOSED).orElse(false));
    }
}
