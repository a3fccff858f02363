// Stand-in of the host's resolved operand value: a text or a number.
package com.atlassian.jira.jql.operand;

public class QueryLiteral
{
    private final String stringValue;
    private final Long longValue;

    public QueryLiteral(final String stringValue)
    {
        this.stringValue = stringValue;
        this.longValue = null;
    }

    public QueryLiteral(final Long longValue)
    {
        this.stringValue = null;
        this.longValue = longValue;
    }

    public String getStringValue()
    {
        return stringValue;
    }

    public Long getLongValue()
    {
        return longValue;
    }
}
