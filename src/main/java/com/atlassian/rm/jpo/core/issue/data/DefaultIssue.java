/*
 * Holds one issue as the Issue interface sees it: its item key, sources, optional key and scenario
 * type, two descriptions (values and originals), and its assignment, annotation and link lists.
 * Every field is set once in the constructor, and the getters return it as stored.
 */
package com.atlassian.rm.jpo.core.issue.data;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.basics.validation.Validation;
import com.atlassian.rm.jpo.basics.issue.Issue;
import com.atlassian.rm.jpo.basics.issue.IssueAnnotation;
import com.atlassian.rm.jpo.basics.issue.IssueAssignment;
import com.atlassian.rm.jpo.basics.issue.IssueDescription;
import com.atlassian.rm.jpo.basics.issuelink.SimpleIssueLink;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public class DefaultIssue implements Issue
{
    private final String itemKey;
    private final Set<Long> issueSources;
    /**
     * Absence is an empty Optional: the constructor checks the Optional itself for null, not its
     * content.
     */
    private final Optional<Long> issueKey;
    private final Optional<ScenarioType> scenarioType;
    private final IssueDescription values;
    private final IssueDescription originals;
    private final List<IssueAssignment> assignments;
    private final List<IssueAnnotation> annotations;
    private final List<SimpleIssueLink> issueLinks;

    @SuppressWarnings("checkstyle:ParameterNumber")
    public DefaultIssue(final String itemKey, final Set<Long> issueSources, final Optional<Long> issueKey,
                        final Optional<ScenarioType> scenarioType, final IssueDescription values, final IssueDescription originals,
                        final List<IssueAssignment> assignments, final List<IssueAnnotation> annotations,
                        final List<SimpleIssueLink> issueLinks) throws DataValidationException
    {
        this.itemKey = Validation.notNull(itemKey);
        this.issueSources = Validation.notNull(issueSources);
        this.issueKey = Validation.notNull(issueKey);
        this.scenarioType = Validation.notNull(scenarioType);
        this.values = Validation.notNull(values);
        this.originals = Validation.notNull(originals);
        this.assignments = Validation.notNull(assignments);
        this.annotations = Validation.notNull(annotations);
        this.issueLinks = Validation.notNull(issueLinks);
    }

    @Override
    public String getItemKey()
    {
        return itemKey;
    }

    @Override
    public Set<Long> getIssueSources()
    {
        return issueSources;
    }

    @Override
    public Optional<Long> getIssueKey()
    {
        return issueKey;
    }

    @Override
    public Optional<ScenarioType> getScenarioType()
    {
        return scenarioType;
    }

    @Override
    public IssueDescription getValues()
    {
        return values;
    }

    @Override
    public IssueDescription getOriginals()
    {
        return originals;
    }

    @Override
    public List<IssueAssignment> getAssignments()
    {
        // The list comes back as the constructor stored it, and this class makes no copy of it.
        return assignments;
    }

    @Override
    public List<IssueAnnotation> getAnnotations()
    {
        return annotations;
    }

    @Override
    public List<SimpleIssueLink> getIssueLinks()
    {
        return issueLinks;
    }
}
