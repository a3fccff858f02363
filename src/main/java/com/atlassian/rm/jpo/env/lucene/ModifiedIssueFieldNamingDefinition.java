/*
 * Extends the field naming with a way to turn any field name into the name of its modified flag.
 */
package com.atlassian.rm.jpo.env.lucene;

/**
 * The names of the flags a scenario's document carries beside its fields, each telling whether the scenario
 * changed the field.
 */
public interface ModifiedIssueFieldNamingDefinition extends IssueFieldNamingDefinition
{
    String getModifiedFieldNameFor(String fieldName);
}
