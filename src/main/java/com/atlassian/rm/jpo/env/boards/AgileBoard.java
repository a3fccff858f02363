/*
 * Immutable id and name of one host agile board, built through its package-private constructor by
 * EnvironmentAgileBoardService.
 */
package com.atlassian.rm.jpo.env.boards;

public class AgileBoard
{
    private final long id;
    private final String name;

    AgileBoard(final long id, final String name)
    {
        this.id = id;
        this.name = name;
    }

    public long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
}
