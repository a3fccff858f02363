/*
 * A hierarchy configuration holding its own unmodifiable copy of the levels, so the caller's later
 * changes don't reach it.
 */
package com.atlassian.rm.jpo.core.hierarchy.data;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.basics.validation.Validation;

import java.util.List;

public class DefaultHierarchyConfiguration extends HierarchyConfiguration
{
    public DefaultHierarchyConfiguration(final List<HierarchyLevel> levels) throws DataValidationException
    {
        // List.copyOf also rejects null entries with a NullPointerException.
        super(List.copyOf(Validation.notNull(levels)));
    }
}
