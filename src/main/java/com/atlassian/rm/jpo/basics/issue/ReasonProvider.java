package com.atlassian.rm.jpo.basics.issue;

/**
 * Why an issue was left out of a plan's issues.
 */
public interface ReasonProvider
{
}
