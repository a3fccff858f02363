package com.atlassian.rm.jpo.env.lucene;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The naming of the host's issue index fields as the host's custom fields are now.
 */
@Component("com.atlassian.rm.jpo.env.lucene.IssueFieldNaming")
public class IssueFieldNaming
{
    private final EnvironmentIssueFieldNamingFactory fieldNamingFactory;

    @Autowired
    public IssueFieldNaming(final EnvironmentIssueFieldNamingFactory fieldNamingFactory)
    {
        this.fieldNamingFactory = fieldNamingFactory;
    }

    /**
     * Without the custom fields of particular plans or programs.
     */
    public IssueFieldNamingDefinition get()
    {
        return fieldNamingFactory.create(Map.of(), Map.of());
    }
}
