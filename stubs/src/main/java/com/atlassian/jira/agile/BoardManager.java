// Stand-in of the host's agile boards, those of the host's data.
package com.atlassian.jira.agile;

import com.atlassian.jira.standin.HostData;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class BoardManager
{
    private final HostData hostData;

    public BoardManager(final HostData hostData)
    {
        this.hostData = hostData;
    }

    public Optional<Board> getBoard(final long id)
    {
        return hostData.seed().boards.stream().filter(board -> board.id == id).findFirst().map(Board::new);
    }

    /**
     * The boards whose name holds the text, in any case.
     */
    public List<Board> findBoards(final String text)
    {
        final String wanted = text.toLowerCase(Locale.ROOT);
        return hostData.seed().boards.stream().filter(board -> board.name.toLowerCase(Locale.ROOT).contains(wanted)).map(Board::new).toList();
    }
}
