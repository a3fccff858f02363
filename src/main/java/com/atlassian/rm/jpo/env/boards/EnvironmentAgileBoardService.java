/*
 * Reads host agile boards through BoardManager and turns each Board into an AgileBoard that holds
 * only its id and name. Both lookups share the static toAgileBoard mapper, and the service keeps
 * no state beyond the injected manager.
 */
package com.atlassian.rm.jpo.env.boards;

import com.atlassian.jira.agile.Board;
import com.atlassian.jira.agile.BoardManager;
import com.atlassian.rm.common.env.EnvironmentServiceException;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The host's agile boards, read without the current user's board permissions.
 */
@Component("com.atlassian.rm.jpo.env.boards.EnvironmentAgileBoardService")
public class EnvironmentAgileBoardService
{
    private final BoardManager boardManager;

    @Autowired
    public EnvironmentAgileBoardService(final BoardManager boardManager)
    {
        this.boardManager = boardManager;
    }

    public Optional<AgileBoard> getAgileBoardWithoutPermissionCheck(final long id) throws EnvironmentServiceException
    {
        // Empty when the board manager finds no board with this id.
        return boardManager.getBoard(id).map(EnvironmentAgileBoardService::toAgileBoard);
    }

    /**
     * The boards whose name holds the text.
     */
    public List<AgileBoard> getAgileBoards(final String text) throws EnvironmentServiceException
    {
        // The order follows what findBoards returns, and Stream.toList makes the list
        // unmodifiable.
        return boardManager.findBoards(text).stream().map(EnvironmentAgileBoardService::toAgileBoard).toList();
    }

    private static AgileBoard toAgileBoard(final Board board)
    {
        return new AgileBoard(board.getId(), board.getName());
    }
}
