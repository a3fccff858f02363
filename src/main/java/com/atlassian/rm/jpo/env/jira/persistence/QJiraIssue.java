/*
 * A Querydsl relational path over the JIRAISSUE table in the PUBLIC schema, exposing only the
 * issue id and project id columns.
 */
package com.atlassian.rm.jpo.env.jira.persistence;

import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.sql.RelationalPathBase;

public class QJiraIssue extends RelationalPathBase<QJiraIssue>
{
    public final NumberPath<Long> id = createNumber("ID", Long.class);

    public final NumberPath<Long> project = createNumber("PROJECT", Long.class);

    QJiraIssue(final String alias)
    {
        super(QJiraIssue.class, alias, "PUBLIC", "JIRAISSUE");
    }
}
