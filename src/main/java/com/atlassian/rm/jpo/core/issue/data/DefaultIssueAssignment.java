/*
 * Carries one assignment of an issue as optional values: project, version, resource, team, skill,
 * stage, sprint index or kanban day, workload and an interval start and end. Unlike DefaultIssue,
 * the constructor stores each argument as given, without checks.
 */
package com.atlassian.rm.jpo.core.issue.data;

import com.atlassian.rm.jpo.basics.issue.IssueAssignment;

import java.util.Optional;

public class DefaultIssueAssignment implements IssueAssignment
{
    private final Optional<Long> projectId;
    private final Optional<String> versionKey;
    private final Optional<String> resourceKey;
    private final Optional<String> teamKey;
    private final Optional<String> skillKey;
    private final Optional<String> stageKey;
    private final Optional<Integer> sprintIndexOrKanbanDay;
    private final Optional<Double> workLoad;
    private final Optional<Long> intervalStart;
    private final Optional<Long> intervalEnd;

    /**
     * Ten positional arguments, all Optional. Several share a type, so swapping two of the String
     * keys or the two Long interval ends still compiles and passes unnoticed.
     */
    @SuppressWarnings("checkstyle:ParameterNumber")
    public DefaultIssueAssignment(final Optional<Long> projectId, final Optional<String> versionKey, final Optional<String> resourceKey,
                                  final Optional<String> teamKey, final Optional<String> skillKey, final Optional<String> stageKey,
                                  final Optional<Integer> sprintIndexOrKanbanDay, final Optional<Double> workLoad,
                                  final Optional<Long> intervalStart, final Optional<Long> intervalEnd)
    {
        this.projectId = projectId;
        this.versionKey = versionKey;
        this.resourceKey = resourceKey;
        this.teamKey = teamKey;
        this.skillKey = skillKey;
        this.stageKey = stageKey;
        this.sprintIndexOrKanbanDay = sprintIndexOrKanbanDay;
        this.workLoad = workLoad;
        this.intervalStart = intervalStart;
        this.intervalEnd = intervalEnd;
    }
}
