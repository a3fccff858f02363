/*
 * Gives DeletePersistence and CascadingQEntity a typed table path with a known id column.
 */
package com.atlassian.rm.common.persistence;

import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.sql.RelationalPath;

/**
 * A table of the schema interface T, whose rows have an id.
 */
public interface QEntity<T> extends RelationalPath<T>
{
    NumberPath<Long> id();
}
