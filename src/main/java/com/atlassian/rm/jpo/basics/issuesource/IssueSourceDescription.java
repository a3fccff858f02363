/*
 * Two getters: the kind of source and the text value that names it.
 */
package com.atlassian.rm.jpo.basics.issuesource;

/**
 * Where a plan takes issues from: a project, board or filter, named by its id as text.
 */
public interface IssueSourceDescription
{
    IssueSourceType getType();

    String getValue();
}
