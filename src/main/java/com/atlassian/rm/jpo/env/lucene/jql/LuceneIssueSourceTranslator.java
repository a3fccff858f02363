/*
 * Declares the contract for turning an issue source into a bridge Lucene query.
 */
package com.atlassian.rm.jpo.env.lucene.jql;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;
import com.atlassian.rm.jpo.env.jql.IssueSourceTranslationException;

import java.util.Optional;

public interface LuceneIssueSourceTranslator
{
    /**
     * An empty Optional means the source produced no query.
     */
    Optional<Query> translate (final IssueSourceDescription issueSource, final boolean ignorePermissions)
            throws IssueSourceTranslationException;
}
