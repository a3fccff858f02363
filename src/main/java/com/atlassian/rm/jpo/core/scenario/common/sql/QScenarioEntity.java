/*
 * Lists the columns every scenario change table shares, so generic persistence code can filter by
 * scenario and item key and record the last change without knowing the concrete table.
 */
package com.atlassian.rm.jpo.core.scenario.common.sql;

import com.atlassian.rm.common.persistence.QEntity;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * A table of scenario changes: one row per changed item and scenario, each value column with its changed flag.
 */
public interface QScenarioEntity<T> extends QEntity<T>
{
    NumberPath<Long> scenario();

    StringPath itemKey();

    StringPath combinedKey();

    StringPath scenarioType();

    NumberPath<Long> lastChangeTimestamp();

    StringPath lastChangeUser();

    BooleanExpression[] getAllChangeColumns();
}
