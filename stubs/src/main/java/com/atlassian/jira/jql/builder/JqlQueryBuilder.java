// Stand-in of the host's query-language builder.
package com.atlassian.jira.jql.builder;

public final class JqlQueryBuilder
{
    private JqlQueryBuilder()
    {
    }

    public static JqlQueryBuilder newBuilder()
    {
        return new JqlQueryBuilder();
    }

    public static JqlClauseBuilder newClauseBuilder()
    {
        return new JqlClauseBuilder();
    }

    public JqlClauseBuilder where()
    {
        // Gives a fresh, unlinked clause builder, unlike Jira's own.
        return new JqlClauseBuilder();
    }
}
