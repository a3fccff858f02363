/*
 * Spring component that holds the one injected JiraLuceneQueryUtilities and returns that same
 * instance from get().
 */
package com.atlassian.rm.common.bridges.jira.lucene;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.common.bridges.jira.lucene.JiraLuceneQueryUtilitiesProxy")
public class JiraLuceneQueryUtilitiesProxy
{
    private final JiraLuceneQueryUtilities utilities;

    @Autowired
    JiraLuceneQueryUtilitiesProxy(final JiraLuceneQueryUtilities utilities)
    {
        this.utilities = utilities;
    }

    public JiraLuceneQueryUtilities get()
    {
        return utilities;
    }
}
