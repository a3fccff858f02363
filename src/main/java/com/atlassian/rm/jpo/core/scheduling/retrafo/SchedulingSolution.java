/*
 * CalculationRetrievalService parses stored JSON into this class with Gson. Only the dependency
 * maps and projects fall back to immutable empty collections when absent; annotations and
 * assignments come back as stored and may be null.
 */
package com.atlassian.rm.jpo.core.scheduling.retrafo;

import com.atlassian.rm.jpo.basics.issue.IssueAnnotation;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a scheduling run made of the issues, by issue key: where and when it placed them, and its remarks.
 */
public class SchedulingSolution
{
    private Map<String, List<IssueAnnotation>> issueKeyToAnnotations;
    private Map<String, List<ScheduleAssignment>> issueKeyToAssignments;
    private Map<String, List<String>> issueKeyToDefinedDependentKeys;
    private Map<String, List<String>> issueKeyToDefinedPrerequisiteKeys;
    private Set<ScheduleProject> projects;

    public Map<String, List<IssueAnnotation>> getIssueKeyToAnnotations()
    {
        // No fallback here: a solution stored without annotations returns null.
        return issueKeyToAnnotations;
    }

    public Map<String, List<ScheduleAssignment>> getIssueKeyToAssignments()
    {
        // As with annotations, a solution stored without assignments returns null.
        return issueKeyToAssignments;
    }

    /**
     * The keys of the issues each issue's defined dependencies make wait for it.
     */
    public Map<String, List<String>> getIssueKeyToDefinedDependentKeys()
    {
        // Map.of() is immutable, so adding to the map returned for an absent field throws
        // UnsupportedOperationException.
        return issueKeyToDefinedDependentKeys == null ? Map.of() : issueKeyToDefinedDependentKeys;
    }

    /**
     * The keys of the issues each issue waits for by its defined dependencies.
     */
    public Map<String, List<String>> getIssueKeyToDefinedPrerequisiteKeys()
    {
        return issueKeyToDefinedPrerequisiteKeys == null ? Map.of() : issueKeyToDefinedPrerequisiteKeys;
    }

    public Set<ScheduleProject> getProjects()
    {
        // Gives the same immutable empty fallback as the dependency maps.
        return projects == null ? Set.of() : projects;
    }
}
