/*
 * Describes one multi-value column whose values are item keys of this entity. It bundles that
 * column with the master table its value rows belong to and with the revert side used when those
 * references must be cleared or cascaded.
 */
package com.atlassian.rm.jpo.core.scenario.common.sql;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.StringPath;

import java.util.Optional;

/**
 * A value column of a multi-value table that holds item keys of this table's entity; the value rows belong to
 * rows of the master table.
 */
public interface MultiValueForeignKey
{
    QMultiValueEntity<?> getTable();

    StringPath getColumn();

    QScenarioEntity<?> getMasterTable();

    Optional<BooleanPath> getMasterChangedColumn();

    Class<? extends ScenarioEntity> getEntityType();

    boolean requiresCascade();

    ScenarioCascadingRevertPersistence getCascadingRevertPersistence();
}
