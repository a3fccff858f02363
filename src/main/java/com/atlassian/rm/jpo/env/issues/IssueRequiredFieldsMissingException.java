/*
 * Thrown by JiraIssueValidationService when required fields would be left without a value.
 */
package com.atlassian.rm.jpo.env.issues;

public class IssueRequiredFieldsMissingException extends EnvironmentIssueServiceException
{
    public IssueRequiredFieldsMissingException(final String message)
    {
        super(message);
    }
}
