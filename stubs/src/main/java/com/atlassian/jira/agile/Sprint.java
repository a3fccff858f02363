// Stand-in of the host's agile sprint.
package com.atlassian.jira.agile;

import com.atlassian.jira.standin.HostData;

public class Sprint
{
    private final HostData.Sprint sprint;

    public Sprint(final HostData.Sprint sprint)
    {
        this.sprint = sprint;
    }

    public Long getId()
    {
        return sprint.id;
    }

    public String getName()
    {
        return sprint.name;
    }

    /**
     * FUTURE, ACTIVE or CLOSED.
     */
    public String getState()
    {
        return sprint.state;
    }
}
