/*
 * Exports every team in full. It resolves the team bridge from its proxy, reads all team ids, and
 * then loads the deep team records for those ids in one call. Any failure along that path is
 * audited, logged and answered with an empty team list.
 */
package com.atlassian.rm.jp.core.importexport.exporters;

import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.TeamExportData;
import com.atlassian.rm.jpo.bridges.teams.api.teams.DeepTeam;
import com.atlassian.rm.jpo.bridges.teams.api.teams.TeamServiceBridge;
import com.atlassian.rm.jpo.bridges.teams.api.teams.TeamServiceBridgeProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jp.core.importexport.exporters.TeamExportService")
public class TeamExportService {
    private static final Logger log = LoggerFactory.getLogger(TeamExportService.class);

    private final TeamServiceBridgeProxy teamServiceBridgeProxy;
    private final ImportExportAuditHelper auditHelper;

    @Autowired
    public TeamExportService(
            final TeamServiceBridgeProxy teamServiceBridgeProxy,
            final ImportExportAuditHelper auditHelper) {
        this.teamServiceBridgeProxy = teamServiceBridgeProxy;
        this.auditHelper = auditHelper;
    }

    public TeamExportData exportData() {
        try {
            TeamServiceBridge teamServiceBridge = teamServiceBridgeProxy.get();
            // All ids are read first because the deep lookup takes an explicit id set.
            Set<Long> allTeamIds = teamServiceBridge.getTeamIds();

            Map<Long, DeepTeam> deepTeamsMap = teamServiceBridge.getDeepTeams(allTeamIds);

            // Only the map's values are exported; the team ids used as keys are dropped, and the
            // values are copied into a new mutable list.
            return new TeamExportData(new ArrayList<>(deepTeamsMap.values()));


        } catch(Exception e) {
            logExportError();
            log.error("An error occurred while exporting Teams data", e);
            return new TeamExportData(Collections.emptyList());
        }
    }

    private void logExportError() {
        final String auditSummaryKey =  "rm.jpo.audit.event.export.error.team.title";
        // The audit event has no attributes attached.
        auditHelper.logExportObjectError(auditSummaryKey, List.of());
    }
}
