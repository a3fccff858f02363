/*
 * Hands out QJiraIssue paths under a caller-chosen alias, because the path's constructor is
 * visible only inside this package.
 */
package com.atlassian.rm.jpo.env.jira.persistence;

import com.atlassian.rm.common.persistence.ConnectionAdapter;

import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.env.jira.persistence.QJiraIssueFactory")
public class QJiraIssueFactory
{
    public QJiraIssue create(final ConnectionAdapter connection, final String alias)
    {
        return new QJiraIssue(alias);
    }
}
