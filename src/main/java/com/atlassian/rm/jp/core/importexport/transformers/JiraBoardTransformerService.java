/*
 * Carries agile board references in plan issue sources across instances by matching board names.
 * Export collects the IDs of every board-type issue source in all plans and returns an ID-to-name
 * map for the boards it can fetch. Import looks each exported name up in the target and keeps the
 * first exact name match. It then rewrites or removes the board issue sources of every plan.
 * Lookup failures are logged, and on import they are also audited per board.
 */
package com.atlassian.rm.jp.core.importexport.transformers;

import com.atlassian.audit.entity.AuditAttribute;
import com.atlassian.rm.common.env.EnvironmentServiceException;
import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.CombinedImportExportData;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceType;
import com.atlassian.rm.jpo.core.plan.data.DeepPlan;
import com.atlassian.rm.jpo.env.boards.AgileBoard;
import com.atlassian.rm.jpo.env.boards.EnvironmentAgileBoardService;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jp.core.importexport.transformers.JiraBoardTransformerService")
public class JiraBoardTransformerService {

  private static final String BOARD_TRANSFORM_ERROR_SUMMARY_KEY =
      "rm.jpo.audit.event.import.transformation.error.board.title";
  private static final Logger log = LoggerFactory.getLogger(JiraBoardTransformerService.class);

  private final EnvironmentAgileBoardService boardService;
  private final ImportExportAuditHelper auditHelper;

  @Autowired
  public JiraBoardTransformerService(final EnvironmentAgileBoardService boardService,
      final ImportExportAuditHelper auditHelper) {
    this.boardService = boardService;
    this.auditHelper = auditHelper;
  }

  /**
   * Returns an empty map when there are no plans. A board-type issue source's value must be a
   * decimal board ID, because Long.parseLong throws for any other text and this loop runs before
   * the try below. IDs go into a set so each board is fetched once.
   */
  public Map<Long, String> transformExportData(final CombinedImportExportData data) {
    // Collect all boards used by plans in ARJ exports
    if (data.plans() == null || data.plans().plans() == null) {
      return Collections.emptyMap();
    }
    final Set<Long> boardIds = new HashSet<>();
    for (DeepPlan plan : data.plans().plans()) {
      for (IssueSource issueSource : plan.getIssueSources()) {
        if (issueSource.getType() == IssueSourceType.Board) {
          boardIds.add(Long.parseLong(issueSource.getValue()));
        }
      }
    }

    // Fetch board names and create a map of board IDs to names in the origin instance
    final Map<Long, String> boardNameMap = new HashMap<>();
    // A missing board or an EnvironmentServiceException skips only that board. Any other exception
    // ends the loop, audits an export error and returns the names already collected.
    try {
      for (Long boardId : boardIds) {
        try {
          Optional<AgileBoard> board = boardService.getAgileBoardWithoutPermissionCheck(boardId);
          if (board.isEmpty()) {
            log.error("Jira Board with ID {} not found", boardId);
            continue;
          }
          // The key is the ID the board service returns, not the requested ID.
          boardNameMap.put(board.get().getId(), board.get().getName());
        } catch (EnvironmentServiceException e) {
          log.error("Error while fetching Jira Board with ID: {}", boardId, e);
        }
      }
    } catch (Exception e) {
      log.error("Error while exporting Jira Board data", e);
      logBoardExportTransformationError();
    }
    return boardNameMap;
  }

  /**
   * Transform board IDs to match the target environment.
   *
   * @param combinedImportExportData {@link CombinedImportExportData} to import
   */
  public void transformImportData(final CombinedImportExportData combinedImportExportData) {
    if (combinedImportExportData.jira() == null || combinedImportExportData.jira()
        .boards() == null) {
      return;
    }

    final Map<Long, String> oldIdToNameMap = combinedImportExportData.jira().boards();
    if (oldIdToNameMap.isEmpty()) {
      return;
    }

    // Identify corresponding local boards by name
    final Map<Long, Long> oldIdToNewIdMap = new HashMap<>();
    // Example: for exported {7: "Team A"}, a search returning "Team A old" and "Team A" (ID 42)
    // maps 7 -> 42, because only a case-sensitive equals match counts and the first one wins. A
    // failed search or no exact match audits the board name and source ID and leaves the board
    // unmapped.
    for (long boardId : oldIdToNameMap.keySet()) {
      String boardName = oldIdToNameMap.get(boardId);

      // search jira for boards with the same name on local instance
      List<AgileBoard> boards;
      try {
        boards = boardService.getAgileBoards(boardName);
      } catch (EnvironmentServiceException e) {
        logBoardTransformationError(boardName, boardId);
        log.debug("Error while searching for board with name {}", boardName, e);
        continue;
      }
      // find a 100% name match
      Optional<AgileBoard> exactMatch = boards.stream()
          .filter(board -> board.getName().equals(boardName))
          .findFirst();

      if (exactMatch.isPresent()) {
        oldIdToNewIdMap.put(boardId, exactMatch.get().getId());
        continue;
      }

      logBoardTransformationError(boardName, boardId);
      log.debug("Could not find board with name {} on the target instance.",
          boardName);
    }

    // Remap board issue sources
    for (DeepPlan plan : combinedImportExportData.plans().plans()) {
      List<IssueSource> newIssueSources = new ArrayList<>();
      for (IssueSource issueSource : plan.getIssueSources()) {
        if (issueSource.getType() != IssueSourceType.Board) {
          newIssueSources.add(issueSource);
          continue;
        }

        Long oldBoardId = Long.parseLong(issueSource.getValue());
        Long newBoardId = oldIdToNewIdMap.get(oldBoardId);
        if (newBoardId != null) {
          issueSource.setValue(String.valueOf(newBoardId));
          newIssueSources.add(issueSource);
        } else {
          log.warn("Could not find new board ID for old board ID {} in issue source {}. Removing issue source.", oldBoardId, issueSource.getId());
        }
      }
      plan.setIssueSources(ImmutableList.copyOf(newIssueSources));
    }
  }

  /**
   * Import audit entries carry both the board name and its source ID, so the unresolved board can
   * be identified.
   */
  private void logBoardTransformationError(final String boardName, final Long boardId) {
    AuditAttribute boardNameAttribute =
        AuditAttribute.fromI18nKeys(
            "rm.jpo.audit.event.attribute.source.board.name",
            boardName
        ).build();

    AuditAttribute boardIdAttribute =
        AuditAttribute.fromI18nKeys(
            "rm.jpo.audit.event.attribute.source.board.id",
            boardId.toString()
        ).build();

    auditHelper.logImportObjectError(BOARD_TRANSFORM_ERROR_SUMMARY_KEY,
        List.of(boardNameAttribute, boardIdAttribute));
  }

  private void logBoardExportTransformationError() {
    auditHelper.logExportObjectError(BOARD_TRANSFORM_ERROR_SUMMARY_KEY);
  }
}
