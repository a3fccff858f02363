// Stand-in of the host's entity property store, for the properties of the host's issues (entity name IssueProperty).
package com.atlassian.jira.entity.property;

import com.atlassian.jira.issue.index.IssueIndexManager;
import com.atlassian.jira.standin.HostData;
import com.atlassian.jira.standin.HostTables;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JsonEntityPropertyManager
{
    public static final String ISSUE_PROPERTY = "IssueProperty";

    private final HostData hostData;
    private final HostTables hostTables;
    private final IssueIndexManager issueIndexManager;

    @Autowired
    public JsonEntityPropertyManager(final HostData hostData, final HostTables hostTables, final IssueIndexManager issueIndexManager)
    {
        this.hostData = hostData;
        this.hostTables = hostTables;
        this.issueIndexManager = issueIndexManager;
    }

    /**
     * The property's JSON, or null when the entity has none under the key.
     */
    public synchronized String get(final String entityName, final Long entityId, final String key)
    {
        // An id with no issue in the host's data throws IllegalArgumentException here, while
        // Jira's store, which reads its property table by name, id and key, returns null.
        return issue(entityName, entityId).properties.get(key);
    }

    public synchronized void put(final String entityName, final Long entityId, final String key, final String json)
    {
        final HostData.Issue issue = issue(entityName, entityId);
        issue.properties.put(key, json);
        changed(issue);
    }

    /**
     * The entities that have a property under the key.
     */
    public synchronized List<Long> findEntityIds(final String entityName, final String key)
    {
        checkEntityName(entityName);
        return hostData.seed().issues.stream().filter(issue -> issue.properties.containsKey(key)).map(issue -> issue.id).toList();
    }

    private void changed(final HostData.Issue issue)
    {
        hostTables.write(issue);
        try
        {
            issueIndexManager.reIndex(issue);
        }
        catch (final IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    private HostData.Issue issue(final String entityName, final Long entityId)
    {
        checkEntityName(entityName);
        return hostData.issue(entityId).orElseThrow(() -> new IllegalArgumentException("No issue " + entityId));
    }

    private static void checkEntityName(final String entityName)
    {
        // Any other entity name throws here, whereas Jira's store keeps properties under any
        // entity name.
        if (!ISSUE_PROPERTY.equals(entityName))
        {
            throw new IllegalArgumentException("Only issue properties are kept: " + entityName);
        }
    }
}
