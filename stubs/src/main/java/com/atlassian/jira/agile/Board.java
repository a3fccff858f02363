// Stand-in of the host's agile board.
package com.atlassian.jira.agile;

import com.atlassian.jira.standin.HostData;

public class Board
{
    private final HostData.Board board;

    public Board(final HostData.Board board)
    {
        this.board = board;
    }

    public Long getId()
    {
        return board.id;
    }

    public String getName()
    {
        return board.name;
    }
}
