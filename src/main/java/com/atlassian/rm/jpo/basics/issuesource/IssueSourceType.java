/*
 * Names the three kinds of issue source: a project, a board or a filter.
 */
package com.atlassian.rm.jpo.basics.issuesource;

public enum IssueSourceType
{
    Project, Board, Filter
}
