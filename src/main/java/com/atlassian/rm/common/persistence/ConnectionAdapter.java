/*
 * Wraps one JDBC connection in a QueryDSL query factory that writes H2 SQL with extra quoting.
 * Every query it creates runs on that same connection.
 */
package com.atlassian.rm.common.persistence;

import com.querydsl.sql.Configuration;
import com.querydsl.sql.H2Templates;
import com.querydsl.sql.SQLQueryFactory;

import java.sql.Connection;

import org.h2.util.ParserUtil;

/**
 * One open JDBC connection, queried with QueryDSL.
 */
public class ConnectionAdapter
{
    /**
     * Quotes every name that H2 reserves (END, VALUE, KEY, ...), which QueryDSL's own H2 list misses; the schema
     * file quotes those names too.
     */
    private static final Configuration CONFIGURATION = new Configuration(new H2Templates()
    {
        @Override
        protected boolean requiresQuotes(final String identifier, final boolean precededByDot)
        {
            // H2's own keyword check is asked first, and the base check still quotes the names
            // that QueryDSL already knew.
            return ParserUtil.isKeyword(identifier, true) || super.requiresQuotes(identifier, precededByDot);
        }
    });

    private final SQLQueryFactory queryFactory;

    ConnectionAdapter(final Connection connection)
    {
        // The supplier always returns the same connection. The constructor is package-private, so
        // only code in this package, such as DatabaseProvider, makes adapters.
        this.queryFactory = new SQLQueryFactory(CONFIGURATION, () -> connection);
    }

    public SQLQueryFactory query()
    {
        return queryFactory;
    }
}
