package com.atlassian.rm.jpo.core.scheduling.retrafo;

import com.atlassian.rm.jpo.basics.issue.IssueAnnotation;

import java.util.List;
import java.util.Map;

/**
 * What a scheduling run made of the issues, by issue key: where and when it placed them, and its remarks.
 */
public class SchedulingSolution
{
    private final Map<String, List<IssueAnnotation>> issueKeyToAnnotations;
    private final Map<String, List<ScheduleAssignment>> issueKeyToAssignments;

    public SchedulingSolution(final Map<String, List<IssueAnnotation>> issueKeyToAnnotations,
                              final Map<String, List<ScheduleAssignment>> issueKeyToAssignments)
    {
        this.issueKeyToAnnotations = issueKeyToAnnotations;
        this.issueKeyToAssignments = issueKeyToAssignments;
    }

    public Map<String, List<IssueAnnotation>> getIssueKeyToAnnotations()
    {
        return issueKeyToAnnotations;
    }

    public Map<String, List<ScheduleAssignment>> getIssueKeyToAssignments()
    {
        return issueKeyToAssignments;
    }
}
