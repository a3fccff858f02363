/*
 * Registers the issue source table, aliased "source", with the shared DeletePersistence base,
 * passing an empty list as its third argument. This class adds no behaviour of its own.
 */
package com.atlassian.rm.jpo.core.issuesource.sql;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.common.persistence.DeletePersistence;
import com.atlassian.rm.jpo.core.issuesource.schema.QIssueSourceFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.issuesource.sql.IssueSourceDeletePersistence")
public class IssueSourceDeletePersistence extends DeletePersistence
{
    @Autowired
    public IssueSourceDeletePersistence(final DatabaseProvider databaseProvider, final QIssueSourceFactory issueSources)
    {
        super(databaseProvider, issueSources.table("source"), List.of());
    }
}
