/*
 * Carries what is needed to add an issue source to a plan: the plan id, the source type and a
 * string value. Nothing is checked, and the getters return what was passed.
 */
package com.atlassian.rm.jpo.core.issuesource;

import com.atlassian.rm.jpo.basics.issuesource.IssueSourceType;

public final class CreateIssueSourceRequest
{
    private final long planId;
    private final IssueSourceType type;
    private final String value;

    public CreateIssueSourceRequest(final long planId, final IssueSourceType type, final String value)
    {
        this.planId = planId;
        this.type = type;
        this.value = value;
    }

    public long getPlanId()
    {
        return planId;
    }

    public IssueSourceType getType()
    {
        return type;
    }

    public String getValue()
    {
        return value;
    }
}
