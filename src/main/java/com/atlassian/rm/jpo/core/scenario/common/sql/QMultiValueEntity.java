/*
 * Extends the table model with the numeric column that ties each value row to its master row.
 */
package com.atlassian.rm.jpo.core.scenario.common.sql;

import com.atlassian.rm.common.persistence.QEntity;
import com.querydsl.core.types.dsl.NumberPath;

/**
 * A table of the values of one multi-valued field, each row belonging to a row of a scenario table.
 */
public interface QMultiValueEntity<T> extends QEntity<T>
{
    NumberPath<Long> master();
}
