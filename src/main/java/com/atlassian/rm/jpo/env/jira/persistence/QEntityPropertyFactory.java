package com.atlassian.rm.jpo.env.jira.persistence;

import com.atlassian.rm.common.persistence.ConnectionAdapter;

import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.env.jira.persistence.QEntityPropertyFactory")
public class QEntityPropertyFactory
{
    /**
     * The table under the alias, for queries on the connection.
     */
    public QEntityProperty create(final ConnectionAdapter connection, final String alias)
    {
        return new QEntityProperty(alias);
    }
}
