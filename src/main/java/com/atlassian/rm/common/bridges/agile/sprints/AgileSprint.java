/*
 * Immutable value holding a sprint's id, name and state, copied from the host's Sprint by
 * AgileSprintManagerBridge. The state string is stored as given, without checking.
 */
package com.atlassian.rm.common.bridges.agile.sprints;

/**
 * A sprint of the host's agile boards; its state is FUTURE, ACTIVE or CLOSED.
 */
public class AgileSprint
{
    private final Long id;
    private final String name;
    private final String state;

    public AgileSprint(final Long id, final String name, final String state)
    {
        this.id = id;
        this.name = name;
        this.state = state;
    }

    public Long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getState()
    {
        return state;
    }
}
