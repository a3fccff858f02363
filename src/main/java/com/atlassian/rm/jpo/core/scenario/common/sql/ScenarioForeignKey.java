/*
 * Immutable description of one column in another scenario table that refers to this entity's
 * items, bundled with the flag column and the revert side needed to clear that reference.
 */
package com.atlassian.rm.jpo.core.scenario.common.sql;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.StringPath;

import java.util.Optional;

/**
 * A column of another scenario table that holds item keys of this table's entity.
 */
public class ScenarioForeignKey
{
    private final QScenarioEntity<?> table;
    private final StringPath column;
    /**
     * Empty when the referencing column has no changed flag of its own to update alongside it.
     */
    private final Optional<BooleanPath> changedColumn;
    private final Class<? extends ScenarioEntity> entityType;
    private final boolean requiresCascade;
    /**
     * The revert side handed out through getCascadingRevertPersistence to clear or revert the
     * referencing rows.
     */
    private final ScenarioCascadingRevertPersistence cascadingRevertPersistence;

    /**
     * @param requiresCascade whether a referencing row is reverted whole when its referenced item goes
     */
    public ScenarioForeignKey(final QScenarioEntity<?> table, final StringPath column, final Optional<BooleanPath> changedColumn,
                              final Class<? extends ScenarioEntity> entityType, final boolean requiresCascade,
                              final ScenarioCascadingRevertPersistence cascadingRevertPersistence)
    {
        // Arguments are stored as given, without null checks or copies; a null Optional would be
        // handed out unchanged.
        this.table = table;
        this.column = column;
        this.changedColumn = changedColumn;
        this.entityType = entityType;
        this.requiresCascade = requiresCascade;
        this.cascadingRevertPersistence = cascadingRevertPersistence;
    }

    public QScenarioEntity<?> getTable()
    {
        return table;
    }

    public StringPath getColumn()
    {
        return column;
    }

    public Optional<BooleanPath> getChangedColumn()
    {
        return changedColumn;
    }

    public Class<? extends ScenarioEntity> getEntityType()
    {
        return entityType;
    }

    public boolean requiresCascade()
    {
        return requiresCascade;
    }

    public ScenarioCascadingRevertPersistence getCascadingRevertPersistence()
    {
        return cascadingRevertPersistence;
    }
}
