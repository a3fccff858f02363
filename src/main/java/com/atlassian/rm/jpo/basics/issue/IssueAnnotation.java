/*
 * A plain holder of a type name and a map of string values, with no accessors.
 */
package com.atlassian.rm.jpo.basics.issue;

import java.util.Map;

/**
 * A remark of the scheduling on an issue: its type and values, as stored with the scheduling result.
 */
public class IssueAnnotation
{
    private String type;
    private Map<String, String> values;
}
