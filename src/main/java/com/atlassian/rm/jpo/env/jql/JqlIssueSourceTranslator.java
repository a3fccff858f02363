/*
 * Declares the translation of an issue source into a query of type T, which may fail with the
 * checked IssueSourceTranslationException.
 */
package com.atlassian.rm.jpo.env.jql;

import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;

import java.util.Optional;

/**
 * Turns an issue source into a query of the host's query language; empty when the source names
 * nothing there.
 */
public interface JqlIssueSourceTranslator<T>
{
    Optional<T> translate(IssueSourceDescription issueSource, boolean ignorePermissions) throws IssueSourceTranslationException;
}
