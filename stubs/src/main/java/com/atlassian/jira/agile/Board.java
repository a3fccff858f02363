// Stand-in of the host's agile board, which shows the issues of its saved filter.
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

    public long getFilterId()
    {
        return board.filterId;
    }
}
