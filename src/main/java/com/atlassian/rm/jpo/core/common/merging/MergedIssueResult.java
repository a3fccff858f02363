/*
 * Collects the parts of one issue during a merge and produces a DefaultIssue at the end. Callers
 * fill the two description builders through the getters, may replace assignments and annotations,
 * and then call toIssue. The lists, sets and builders are kept by reference, not copied.
 */
package com.atlassian.rm.jpo.core.common.merging;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.basics.issue.Issue;
import com.atlassian.rm.jpo.basics.issue.IssueAnnotation;
import com.atlassian.rm.jpo.basics.issue.IssueAssignment;
import com.atlassian.rm.jpo.basics.issuelink.SimpleIssueLink;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.issue.data.DefaultIssue;
import com.atlassian.rm.jpo.core.issue.data.DefaultIssueDescriptionBuilder;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * An issue being merged from its layers: its values and the originals of the values a scenario changed.
 */
public class MergedIssueResult
{
    private final String itemKey;
    private final Optional<ScenarioType> scenarioType;
    private final Set<Long> issueSources;
    private final Optional<Long> issueKey;
    /**
     * Not final, so that setAssignments and setAnnotations can replace the lists given to the
     * constructor.
     */
    private List<IssueAssignment> assignments;
    private List<IssueAnnotation> annotations;
    private final List<SimpleIssueLink> issueLinks;
    /**
     * Handed out to callers, who change them in place; toIssue reads their state at the moment it
     * is called.
     */
    private final DefaultIssueDescriptionBuilder valuesBuilder;
    private final DefaultIssueDescriptionBuilder originalsBuilder;

    @SuppressWarnings("checkstyle:ParameterNumber")
    public MergedIssueResult(final String itemKey, final Optional<ScenarioType> scenarioType, final Set<Long> issueSources,
                             final Optional<Long> issueKey, final List<IssueAssignment> assignments, final List<IssueAnnotation> annotations,
                             final List<SimpleIssueLink> issueLinks, final DefaultIssueDescriptionBuilder valuesBuilder,
                             final DefaultIssueDescriptionBuilder originalsBuilder)
    {
        this.itemKey = itemKey;
        this.scenarioType = scenarioType;
        this.issueSources = issueSources;
        this.issueKey = issueKey;
        this.assignments = assignments;
        this.annotations = annotations;
        this.issueLinks = issueLinks;
        this.valuesBuilder = valuesBuilder;
        this.originalsBuilder = originalsBuilder;
    }

    public DefaultIssueDescriptionBuilder getIssueDescriptionValuesBuilder()
    {
        return valuesBuilder;
    }

    public DefaultIssueDescriptionBuilder getIssueDescriptionOriginalsBuilder()
    {
        return originalsBuilder;
    }

    public void setAssignments(final List<IssueAssignment> assignments)
    {
        this.assignments = assignments;
    }

    public void setAnnotations(final List<IssueAnnotation> annotations)
    {
        this.annotations = annotations;
    }

    public Issue toIssue() throws DataValidationException
    {
        // Both builders are built again on each call, so calling toIssue after further changes
        // gives an issue with those changes. The argument order differs from the constructor's:
        // issueSources and issueKey come before scenarioType.
        return new DefaultIssue(itemKey, issueSources, issueKey, scenarioType, valuesBuilder.build(), originalsBuilder.build(), assignments,
                annotations, issueLinks);
    }
}
