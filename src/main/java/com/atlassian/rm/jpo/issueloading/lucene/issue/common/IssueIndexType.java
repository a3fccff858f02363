package com.atlassian.rm.jpo.issueloading.lucene.issue.common;

/**
 * The kinds of index an issue's documents come from: the host's, the enrichment, scenario and
 * calculation indices.
 */
public enum IssueIndexType
{
    CORE, CORE_ENRICHMENT, SCENARIO, CALCULATION
}
