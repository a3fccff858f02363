/*
 * A read-only view of a planned issue in which every member is a getter. Current values and
 * originals share the IssueDescription type, so the same fields can be compared side by side.
 */
package com.atlassian.rm.jpo.basics.issue;

import com.atlassian.rm.jpo.basics.issuelink.SimpleIssueLink;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * An issue as a plan sees it: its item key, the issue sources that brought it in, its values and, where a scenario
 * changed them, the original values, and what the scheduling made of it.
 */
public interface Issue
{
    String getItemKey();

    /**
     * The ids of the issue sources, held as a set so each source appears once.
     */
    Set<Long> getIssueSources();

    /**
     * The number part of the host's issue key.
     */
    Optional<Long> getIssueKey();

    Optional<ScenarioType> getScenarioType();

    IssueDescription getValues();

    IssueDescription getOriginals();

    List<IssueAssignment> getAssignments();

    List<IssueAnnotation> getAnnotations();

    List<SimpleIssueLink> getIssueLinks();
}
