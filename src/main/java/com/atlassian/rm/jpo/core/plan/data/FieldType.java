/*
 * Two kinds of field, built-in or custom, with no other members.
 */
package com.atlassian.rm.jpo.core.plan.data;

public enum FieldType
{
    BuiltIn,
    Custom
}
