/*
 * Builds a QEntityProperty path under a caller-chosen alias, giving code outside this package
 * access to a class whose constructor is package-private.
 */
package com.atlassian.rm.jpo.env.jira.persistence;

import com.atlassian.rm.common.persistence.ConnectionAdapter;

import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.env.jira.persistence.QEntityPropertyFactory")
public class QEntityPropertyFactory
{
    public QEntityProperty create(final ConnectionAdapter connection, final String alias)
    {
        return new QEntityProperty(alias);
    }
}
