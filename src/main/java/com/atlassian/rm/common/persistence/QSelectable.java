/*
 * Lets ExtractorUtils gather a table's columns into one select list and group rows by its id.
 */
package com.atlassian.rm.common.persistence;

import com.querydsl.core.types.Expression;
import com.querydsl.core.types.dsl.NumberPath;

/**
 * A table whose rows are read whole, keyed by their id.
 */
public interface QSelectable
{
    NumberPath<Long> id();

    Expression<?>[] getAllColumns();
}
