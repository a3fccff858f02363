/*
 * Hands out QIssueLink paths under a caller-chosen alias, because the path's constructor is
 * visible only inside this package.
 */
package com.atlassian.rm.jpo.env.jira.persistence;

import com.atlassian.rm.common.persistence.ConnectionAdapter;

import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.env.jira.persistence.QIssueLinkFactory")
public class QIssueLinkFactory
{
    public QIssueLink create(final ConnectionAdapter connection, final String alias)
    {
        return new QIssueLink(alias);
    }
}
