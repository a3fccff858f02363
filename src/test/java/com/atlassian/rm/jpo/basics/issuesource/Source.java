/*
 * Fixed pair of an issue source type and its string value, used as a source description.
 */
package com.atlassian.rm.jpo.basics.issuesource;

public record Source(IssueSourceType getType, String getValue) implements IssueSourceDescription
{
}
