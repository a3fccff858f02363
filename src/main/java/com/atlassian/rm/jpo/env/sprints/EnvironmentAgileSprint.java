/*
 * Immutable snapshot of an agile sprint: id, name and one of three states.
 * EnvironmentAgileSprintService sets the state by matching the state name exactly.
 */
package com.atlassian.rm.jpo.env.sprints;

public class EnvironmentAgileSprint
{
    public enum State
    {
        FUTURE, ACTIVE, CLOSED
    }

    private final long id;
    private final String name;
    private final State state;

    public EnvironmentAgileSprint(final long id, final String name, final State state)
    {
        this.id = id;
        this.name = name;
        this.state = state;
    }

    public long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public State getState()
    {
        return state;
    }
}
