/*
 * A Querydsl relational path for the ENTITY_PROPERTY table in the PUBLIC schema. It exposes the
 * row id, the owning entity's name and id, the property key and the JSON value as typed columns
 * for SQL queries.
 */
package com.atlassian.rm.jpo.env.jira.persistence;

import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.RelationalPathBase;

public class QEntityProperty extends RelationalPathBase<QEntityProperty>
{
    public final NumberPath<Long> id = createNumber("ID", Long.class);

    public final StringPath entityName = createString("ENTITY_NAME");

    public final NumberPath<Long> entityId = createNumber("ENTITY_ID", Long.class);

    public final StringPath propertyKey = createString("PROPERTY_KEY");

    /**
     * The field is called value, but it maps to the JSON_VALUE column.
     */
    public final StringPath value = createString("JSON_VALUE");

    /**
     * The alias lets the same table appear more than once in one query. Only code in this package,
     * such as the factory, can construct it.
     */
    QEntityProperty(final String alias)
    {
        super(QEntityProperty.class, alias, "PUBLIC", "ENTITY_PROPERTY");
    }
}
