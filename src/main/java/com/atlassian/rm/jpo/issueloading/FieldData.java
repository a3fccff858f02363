/*
 * Immutable pair of a field name and its value as text.
 */
package com.atlassian.rm.jpo.issueloading;

public record FieldData(String name, String value)
{
}
