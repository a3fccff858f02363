/*
 * The kinds of index an issue's documents come from. Merging treats each kind differently.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.common;

public enum IssueIndexType
{
    CORE, CORE_ENRICHMENT, SCENARIO, CALCULATION
}
