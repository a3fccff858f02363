package com.atlassian.rm.common.persistence;

import com.querydsl.core.types.dsl.NumberPath;

/**
 * A table whose rows belong to rows of other tables and go when those go.
 */
public interface CascadingQEntity<T> extends QEntity<T>
{
    /**
     * The column that holds the id of the owning row in the given table.
     */
    NumberPath<Long> getFkFor(Class<? extends QEntity> entity);
}
