/*
 * Runs units of database work on one connection per thread. The outermost run opens a connection,
 * turns off auto-commit, publishes it in a ThreadLocal, and then commits or rolls back; inner runs
 * on the same thread reuse that connection. executeWithKey runs inserts that are already bound to
 * a connection and returns their generated keys.
 */
package com.atlassian.rm.common.persistence;

import com.google.common.primitives.Primitives;
import com.querydsl.sql.dml.SQLInsertClause;

import java.sql.Connection;
import java.sql.DriverManager;

import org.springframework.stereotype.Component;

/**
 * Opens connections to the plug-in's database, whose JDBC URL is the setting plugin.db.url.
 */
@Component("com.atlassian.rm.common.persistence.DatabaseProvider")
public class DatabaseProvider
{
    private static final String DEFAULT_URL = "jdbc:h2:mem:plugin;DB_CLOSE_DELAY=-1";

    /**
     * This is set only while an outermost run is in progress on this thread and is removed in
     * finally, so a later run never picks up a closed connection.
     */
    private final ThreadLocal<ConnectionAdapter> current = new ThreadLocal<>();

    /**
     * The setting plugin.db.url: the H2 database of the plug-in, which the host creates.
     */
    public static String url()
    {
        return System.getProperty("plugin.db.url", DEFAULT_URL);
    }

    /**
     * Runs the function on the connection this thread already has open, so nested calls share one transaction.
     * Otherwise it opens a connection whose transaction commits when the function returns and rolls back when it
     * throws.
     */
    public <T> T run(final PersistenceFunction<T> function) throws Exception
    {
        final ConnectionAdapter open = current.get();
        if (open != null)
        {
            // A nested call neither commits nor rolls back, and an exception it throws reaches the
            // outer run, which rolls back all the work.
            return function.apply(open);
        }
        try (Connection connection = DriverManager.getConnection(url()))
        {
            connection.setAutoCommit(false);
            final ConnectionAdapter adapter = new ConnectionAdapter(connection);
            current.set(adapter);
            try
            {
                final T result = function.apply(adapter);
                connection.commit();
                return result;
            }
            catch (final Throwable t)
            {
                connection.rollback();
                throw t;
            }
            finally
            {
                // This runs before try-with-resources closes the connection, so the thread never
                // holds an adapter whose connection is closed.
                current.remove();
            }
        }
    }

    /**
     * Runs the insert, which is bound to the given connection, and returns the generated key.
     */
    public <T> T executeWithKey(final ConnectionAdapter connection, final SQLInsertClause insert, final Class<T> type)
    {
        // Primitives.wrap turns long.class into Long.class, so callers may pass either one.
        return insert.executeWithKey(Primitives.wrap(type));
    }
}
