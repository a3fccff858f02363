/*
 * Serves as the base for QueryDSL table paths built from a schema interface. The mediator names
 * the table in schema PUBLIC, subclasses create their columns from getter names, and every path
 * created is registered as column metadata, so getAllColumns returns them all for whole-row
 * selects.
 */
package com.atlassian.rm.common.persistence;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.sql.ColumnMetadata;
import com.querydsl.sql.RelationalPathBase;

/**
 * The table of the schema interface T, named by ActiveObjectsMediatorFactory; every table has the key column ID.
 */
public class ActiveObjectsRelationalPathBase<T> extends RelationalPathBase<T> implements QEntity<T>, QSelectable
{
    private final ActiveObjectsMediatorFactory mediatorFactory;

    /**
     * This is created through add like the subclass columns, so ID is registered as a column of
     * every table.
     */
    private final NumberPath<Long> id = createNumber("ID", Long.class);

    protected ActiveObjectsRelationalPathBase(final Class<T> schema, final ActiveObjectsMediatorFactory mediatorFactory,
                                              final String alias)
    {
        super(schema, alias, "PUBLIC", mediatorFactory.getTableName(schema));
        this.mediatorFactory = mediatorFactory;
    }

    /**
     * The column of the schema getter with this name; fails if the schema has no such getter.
     */
    protected String getColumnName(final String getterName) throws NoSuchMethodException
    {
        // getMethod finds only public methods, inherited ones included. The name is read back from
        // the method found, so a misspelt getter fails here with NoSuchMethodException instead of
        // giving a wrong column.
        return mediatorFactory.getColumnName(getType().getMethod(getterName).getName());
    }

    /**
     * Registers each created path as a column, so that getColumns and all list it.
     */
    @Override
    protected <P extends Path<?>> P add(final P path)
    {
        // The column is named after the path itself, so its SQL name equals the string passed to
        // createString or createNumber.
        return addMetadata(path, ColumnMetadata.named(path.getMetadata().getName()));
    }

    @Override
    public NumberPath<Long> id()
    {
        return id;
    }

    @Override
    public Path<?>[] getAllColumns()
    {
        return all();
    }
}
