// Stand-in of the host's own tables that the plug-in reads (issues, issue links, entity properties), kept in the
// plug-in's database as the host keeps them in its own; the host writes an issue's rows anew when it changes.
package com.atlassian.jira.standin;

import com.atlassian.rm.common.persistence.DatabaseProvider;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.springframework.stereotype.Component;

@Component
public class HostTables
{
    private static final String ISSUE_PROPERTY = "IssueProperty";

    private final HostData hostData;

    public HostTables(final HostData hostData) throws SQLException
    {
        this.hostData = hostData;
        try (Connection connection = connect(); Statement statement = connection.createStatement())
        {
            statement.execute("DROP TABLE IF EXISTS JIRAISSUE, ISSUELINK, ENTITY_PROPERTY");
            // This table has only some of the host's issue columns; the host's table also holds
            // the reporter, assignee, priority, dates and description.
            statement.execute("CREATE TABLE JIRAISSUE (ID BIGINT PRIMARY KEY, PROJECT BIGINT, ISSUENUM BIGINT, ISSUETYPE VARCHAR(255), "
                    + "ISSUESTATUS VARCHAR(255), SUMMARY VARCHAR(255))");
            statement.execute("CREATE TABLE ISSUELINK (ID BIGINT PRIMARY KEY, LINKTYPE BIGINT, SOURCE BIGINT, DESTINATION BIGINT)");
            statement.execute("CREATE TABLE ENTITY_PROPERTY (ID BIGINT AUTO_INCREMENT PRIMARY KEY, ENTITY_NAME VARCHAR(255), "
                    + "ENTITY_ID BIGINT, PROPERTY_KEY VARCHAR(255), JSON_VALUE CLOB)");
        }
        hostData.seed().issues.forEach(this::write);
        writeLinks();
    }

    /**
     * Writes the issue's row and its properties anew.
     */
    public synchronized void write(final HostData.Issue issue)
    {
        try (Connection connection = connect())
        {
            update(connection, "DELETE FROM JIRAISSUE WHERE ID = ?", issue.id);
            update(connection, "INSERT INTO JIRAISSUE (ID, PROJECT, ISSUENUM, ISSUETYPE, ISSUESTATUS, SUMMARY) VALUES (?, ?, ?, ?, ?, ?)",
                    issue.id, issue.projectId, Long.valueOf(issue.key.substring(issue.key.lastIndexOf('-') + 1)), issue.typeId, issue.statusId,
                    issue.summary);
            update(connection, "DELETE FROM ENTITY_PROPERTY WHERE ENTITY_NAME = ? AND ENTITY_ID = ?", ISSUE_PROPERTY, issue.id);
            for (final var property : issue.properties.entrySet())
            {
                update(connection, "INSERT INTO ENTITY_PROPERTY (ENTITY_NAME, ENTITY_ID, PROPERTY_KEY, JSON_VALUE) VALUES (?, ?, ?, ?)",
                        ISSUE_PROPERTY, issue.id, property.getKey(), property.getValue());
            }
        }
        catch (final SQLException e)
        {
            throw new IllegalStateException("The host's tables could not be written", e);
        }
    }

    /**
     * Writes the issue links of the host's data anew.
     */
    public synchronized void writeLinks()
    {
        try (Connection connection = connect())
        {
            update(connection, "DELETE FROM ISSUELINK");
            for (final HostData.IssueLink link : hostData.seed().issueLinks)
            {
                update(connection, "INSERT INTO ISSUELINK (ID, LINKTYPE, SOURCE, DESTINATION) VALUES (?, ?, ?, ?)", link.id, link.linkType,
                        link.source, link.destination);
            }
        }
        catch (final SQLException e)
        {
            throw new IllegalStateException("The host's tables could not be written", e);
        }
    }

    private static Connection connect() throws SQLException
    {
        return DriverManager.getConnection(DatabaseProvider.url());
    }

    private static void update(final Connection connection, final String sql, final Object... values) throws SQLException
    {
        try (PreparedStatement statement = connection.prepareStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
            {
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
        }
    }
}
