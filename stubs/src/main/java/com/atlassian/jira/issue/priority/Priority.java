// Stand-in of the host's priority of an issue.
package com.atlassian.jira.issue.priority;

public class Priority
{
    /**
     * Only the id; Jira's priority also has a name and description.
     */
    private final String id;

    public Priority(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }
}
