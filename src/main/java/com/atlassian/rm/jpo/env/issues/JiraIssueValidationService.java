/*
 * Fetches a project's required field ids from FieldLayoutManager, keeps those the input leaves
 * blank, and throws one IssueRequiredFieldsMissingException naming all of them. A create checks
 * every required field. An update checks only the fields its input sets, so leaving a required
 * field out of an update passes while clearing it fails.
 */
package com.atlassian.rm.jpo.env.issues;

import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Checks issue input against the fields the host requires in the issue's project, before the host sees it.
 */
@Component("com.atlassian.rm.jpo.env.issues.JiraIssueValidationService")
class JiraIssueValidationService
{
    private final FieldLayoutManager fieldLayoutManager;

    @Autowired
    JiraIssueValidationService(final FieldLayoutManager fieldLayoutManager)
    {
        this.fieldLayoutManager = fieldLayoutManager;
    }

    /**
     * Every required field must be given a value.
     */
    void validateCreate(final IssueInputParameters parameters) throws IssueRequiredFieldsMissingException
    {
        check(fieldLayoutManager.getRequiredFieldIds(parameters.getProjectId()).stream()
                .filter(field -> isBlank(parameters, field)).collect(Collectors.toSet()));
    }

    /**
     * No required field of the issue's project may be cleared.
     */
    void validateUpdate(final Long projectId, final String issueTypeId, final IssueInputParameters parameters)
            throws IssueRequiredFieldsMissingException
    {
        // isFieldSet limits the check to fields this update touches, so a partial update of other
        // fields never fails here.
        check(fieldLayoutManager.getRequiredFieldIds(projectId).stream()
                .filter(field -> parameters.isFieldSet(field) && isBlank(parameters, field)).collect(Collectors.toSet()));
    }

    private static boolean isBlank(final IssueInputParameters parameters, final String field)
    {
        final String[] values = parameters.getActionParameters().get(field);
        // Blank means no entry at all, an empty array (allMatch on nothing is true), or only null
        // or whitespace values. So {"", "  "} is blank but {"", "3"} is not.
        return values == null || Arrays.stream(values).allMatch(value -> value == null || value.isBlank());
    }

    private static void check(final Set<String> missingFields) throws IssueRequiredFieldsMissingException
    {
        if (!missingFields.isEmpty())
        {
            // Collectors.toSet gives no fixed order, so the fields may be listed in any order in
            // the message.
            throw new IssueRequiredFieldsMissingException(String.format("Required Fields not set. %s", missingFields));
        }
    }
}
