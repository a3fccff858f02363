/*
 * Contract for turning issue source descriptions into Lucene queries, either one source at a time
 * as an optional query, or as a batch that yields a combined result.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issuesource;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;
import com.atlassian.rm.jpo.env.jql.IssueSourceTranslationException;

import java.util.Optional;

public interface IssueSourceTranslator
{
    <T extends IssueSourceDescription> IssueSourceTranslationResult translate(Iterable<T> issueSources, final boolean ignorePermissions) throws IssueSourceTranslationException;
    <T extends IssueSourceDescription> Optional<Query> translate(T issueSource, final boolean ignorePermissions) throws IssueSourceTranslationException;
}
